package app.extractor;

public final class SeekTable {
   public final Object positions;

   public SeekTable(long[] ascendingPositions) {
      this.positions = ascendingPositions;
   }
}
