package app.util;

public abstract class Sorted {
   /**
    * Index of the last element <= target in an ascending array, or -1 when target lies before
    * all; with stayInBounds that case gives 0.
    */
   public static int floorIndex(long[] ascending, long target, boolean stayInBounds) {
      int low = 0;
      int high = ascending.length - 1;
      while (low <= high) {
         int mid = (low + high) >>> 1;
         if (ascending[mid] <= target) {
            low = mid + 1;
         } else {
            high = mid - 1;
         }
      }
      return stayInBounds ? Math.max(0, high) : high;
   }
}
