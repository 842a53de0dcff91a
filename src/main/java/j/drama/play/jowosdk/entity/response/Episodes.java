/*
 * Episode entity that bundles a nested drama info with language, file id, player signature, vid,
 * episode number, and expiry and save times. Every field is set and read through its own accessor.
 */
package j.drama.play.jowosdk.entity.response;

public class Episodes {

    private DramaInfo dramaInfo;
    private String   language, fileId, playerSign;
    /**
     * vid and dramaNum are primitive ints and read 0 when never set, unlike the Long times, which
     * stay null.
     */
    private int      vid, dramaNum;
    private Long     expireTime, saveTime;

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }

    public void setDramaInfo(DramaInfo dramaInfo) {
        // The argument is stored by reference, so later changes to that object show through
        // getDramaInfo.
        this.dramaInfo = dramaInfo;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getDramaNum() {
        return dramaNum;
    }

    public void setDramaNum(int dramaNum) {
        this.dramaNum = dramaNum;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPlayerSign() {
        return this.playerSign;
    }

    public void setPlayerSign(String playerSign) {
        this.playerSign = playerSign;
    }

    public Long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(Long saveTime) {
        this.saveTime = saveTime;
    }

}
