/*
 * One tag: its id, language, name and the id of its tag type.
 */
package j.drama.play.jowosdk.entity.response;

public class TagInfo {

    private final int tagId, typeId;
    private final String language, name;

    public TagInfo(int tagId, String language, String name, int typeId) {
        this.tagId = tagId;
        this.language = language;
        this.name = name;
        this.typeId = typeId;
    }

    public int getTagId() {
        return tagId;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }
}
