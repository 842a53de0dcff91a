/*
 * One drama as the list calls return it: its id, language, texts, covers, episode count, dubbing
 * flag, the episode in question and its tags.
 */
package j.drama.play.jowosdk.entity.response;

import java.util.List;

/**
 * DramaInfoCallback and VideoListCallback fill every field except tagInfos from the decrypted
 * videoInfo using opt defaults. A missing number therefore reads as 0 and a missing text as an
 * empty string.
 */
public class DramaInfo {

   /**
    * isDubbing is an int flag, and dramaNum defaults to 0 when absent; DramaExample prints the
    * episode only when dramaNum is above 0.
    */
   private int vid, dramaCount, isDubbing, dramaNum;
   private String language, name, description, cover, coverHor;
   /**
    * May be null, since the episode parsers never set it; DramaExample checks for null before
    * streaming it.
    */
   private List<TagInfo> tagInfos;

   public int getVid() {
      return vid;
   }

   public void setVid(int vid) {
      this.vid = vid;
   }

   public String getLanguage() {
      return language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getCover() {
      return cover;
   }

   public void setCover(String cover) {
      this.cover = cover;
   }

   public String getCoverHor() {
      return coverHor;
   }

   public void setCoverHor(String coverHor) {
      this.coverHor = coverHor;
   }

   public int getDramaCount() {
      return dramaCount;
   }

   public void setDramaCount(int dramaCount) {
      this.dramaCount = dramaCount;
   }

   public int getIsDubbing() {
      return isDubbing;
   }

   public void setIsDubbing(int isDubbing) {
      this.isDubbing = isDubbing;
   }

   public int getDramaNum() {
      return dramaNum;
   }

   public void setDramaNum(int dramaNum) {
      this.dramaNum = dramaNum;
   }

   public List<TagInfo> getTagInfos() {
      return tagInfos;
   }

   /**
    * The list is stored by reference, so later changes to the caller's list show through
    * getTagInfos.
    */
   public void setTagInfos(List<TagInfo> tagInfos) {
      this.tagInfos = tagInfos;
   }
}
