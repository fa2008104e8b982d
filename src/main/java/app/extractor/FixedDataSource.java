/*
 * Immutable data source holding stream info, a position and flags, all fixed at construction.
 */
package app.extractor;

public final class FixedDataSource implements DataSource {
   public final StreamInfo streamInfo;
   public final long position;
   public final int flags;

   public FixedDataSource(StreamInfo streamInfo, long position, int flags) {
      this.streamInfo = streamInfo;
      this.position = position;
      this.flags = flags;
   }
}
