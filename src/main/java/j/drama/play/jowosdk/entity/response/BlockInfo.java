/*
 * One block (a shelf of dramas): its id, block name, display name and language.
 */
package j.drama.play.jowosdk.entity.response;

/**
 * Plain mutable holder with a no-argument constructor and setters for every field.
 */
public class BlockInfo {

    private int blockId;
    /**
     * blockName and name are kept separately; DramaExample prints name beside the id.
     */
    private String blockName, name, language;

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
