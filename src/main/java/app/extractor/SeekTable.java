/*
 * Stores the positions array as given; callers must pass it ascending.
 */
package app.extractor;

public final class SeekTable {
   public final long[] positions;

   public SeekTable(long[] ascendingPositions) {
      this.positions = ascendingPositions;
   }
}
