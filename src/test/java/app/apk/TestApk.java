/*
 * Builds minimal little-endian APK layouts for the reader tests: id-value pairs, a signing block
 * that wraps them, an EOCD comment that carries ARFB JSON, and a temporary file that joins block,
 * EOCD and comment.
 */
package app.apk;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes small APK bytes: an optional signing block, an empty central directory and the EOCD.
 */
public final class TestApk {
   public static final int ARFB = 0x41524642;

   /**
    * A pair is an 8-byte length counting the 4-byte id plus the value, followed by the id and the
    * value. A 5-byte value gives length 9 and 17 bytes in all.
    */
   public static byte[] pair(int id, byte[] value) {
      return ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(4 + value.length).putInt(id).put(value).array();
   }

   public static byte[] signingBlock(byte[]... pairs) {
      int length = 0;
      for (byte[] pair : pairs) {
         length += pair.length;
      }
      // The 32 extra bytes are the leading size, the trailing size and the 16-byte magic. Both
      // sizes hold pairs + 24, leaving out the leading field. One 17-byte pair gives sizes of 41
      // and a 49-byte block.
      ByteBuffer block = ByteBuffer.allocate(length + 32).order(ByteOrder.LITTLE_ENDIAN);
      block.putLong(length + 24);
      for (byte[] pair : pairs) {
         block.put(pair);
      }
      return block.putLong(length + 24).put(ApkSigningReader.signingBlockMagic).array();
   }

   public static byte[] comment(String json) {
      byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
      // The 6 covers the 4-byte magic and the 2-byte JSON length.
      return ByteBuffer.allocate(6 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
            .put(ApkSigningReader.arfbMagic).putShort((short) bytes.length).put(bytes).array();
   }

   /** The central directory, empty here, starts right after the block. */
   public static File write(byte[] block, byte[] comment) throws IOException {
      // The EOCD is 22 bytes: 4-byte signature, 12 zero bytes for disk numbers, entry counts and
      // directory size, the 4-byte directory offset, and the 2-byte comment length.
      ByteBuffer apk = ByteBuffer.allocate(block.length + 22 + comment.length).order(ByteOrder.LITTLE_ENDIAN);
      apk.put(block).put(ApkSigningReader.eocdSignature).put(new byte[12]).putInt(block.length)
            .putShort((short) comment.length).put(comment);
      File file = File.createTempFile("test", ".apk");
      // The temporary file is removed when the JVM exits.
      file.deleteOnExit();
      Files.write(file.toPath(), apk.array());
      return file;
   }
}
