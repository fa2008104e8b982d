package app.apk;

/**
 * The End of Central Directory record's file offset and its comment bytes.
 */
public final class EocdRecord {
   public final long offset;
   public final byte[] bytes;

   public EocdRecord(long offset, byte[] comment) {
      this.offset = offset;
      this.bytes = comment;
   }
}
