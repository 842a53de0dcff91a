/*
 * Playback detail for one drama. It extends the drama info with the fields needed to start
 * playback: expiry and save times, a file id and a player signature. Each field is read and
 * written through a plain getter and setter.
 */
package j.drama.play.jowosdk.entity;

import j.drama.play.jowosdk.entity.response.DramaInfo;

public class DramaPlay extends DramaInfo {

   /**
    * Both times are boxed Long, so they stay null until a setter runs.
    */
   private Long expireTime;
   private Long saveTime;
   private String fileId, playerSign;


   public Long getExpireTime() {
      return expireTime;
   }

   public void setExpireTime(Long expireTime) {
      this.expireTime = expireTime;
   }

   public Long getSaveTime() {
      return saveTime;
   }

   public void setSaveTime(Long saveTime) {
      this.saveTime = saveTime;
   }

   public String getFileId() {
      return fileId;
   }

   public void setFileId(String fileId) {
      this.fileId = fileId;
   }

   public String getPlayerSign() {
      return playerSign;
   }

   public void setPlayerSign(String playerSign) {
      this.playerSign = playerSign;
   }
}
