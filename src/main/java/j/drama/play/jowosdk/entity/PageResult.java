/*
 * Generic paging wrapper holding one page's content of type T, a total count and a more-pages
 * flag.
 */
package j.drama.play.jowosdk.entity;

public class PageResult<T> {

   private T list;
   private int count;
   /**
    * Starts true, so a result reads as having more pages until a caller clears it.
    */
   private boolean hasNext = true;


   public boolean isHasNext() {
      return hasNext;
   }

   public void setHasNext(boolean hasNext) {
      this.hasNext = hasNext;
   }

   public T getList() {
      return list;
   }

   public void setList(T content) {
      list = content;
   }

   public int getTotalCount() {
      return count;
   }

   public void setTotalCount(int totalCount) {
      count = totalCount;
   }
}
