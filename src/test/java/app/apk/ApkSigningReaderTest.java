/*
 * Checks that ApkSigningReader rejects malformed signing blocks and bad ARFB payloads, using small
 * APK files built by TestApk. Each rejection that returns null is followed by a check of the
 * newest warning under the Diagnostics tag, which Robolectric's ShadowLog captures. Invalid UTF-8
 * surfaces instead as an IOException.
 */
package app.apk;

import static app.apk.TestApk.ARFB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.attribution.Diagnostics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApkSigningReaderTest {
   static final byte[] JSON = "{\"fbc\":\"fb.1.abc\"}".getBytes(StandardCharsets.UTF_8);

   /**
    * Returns the newest message under the Diagnostics tag; an empty log fails with
    * IndexOutOfBoundsException.
    */
   static String lastWarning() {
      java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Diagnostics.TAG);
      return logs.get(logs.size() - 1).msg;
   }

   /** Reads the block of an APK whose central directory starts right after it. */
   static SigningBlockResult readBlock(byte[] block) throws IOException {
      // block.length is where TestApk.write put the central directory; try-with-resources closes
      // the file after reading.
      try (RandomAccessFile file = new RandomAccessFile(TestApk.write(block, new byte[0]), "r")) {
         return ApkSigningReader.readSigningBlock(file, block.length);
      }
   }

   @Test
   public void malformedBlocksWarnAndGiveNull() throws IOException {
      byte[] sizesDiffer = TestApk.signingBlock(TestApk.pair(ARFB, JSON));
      // Overwrites the leading size field, bytes 0 to 7, with 99, so it no longer matches the
      // trailing copy.
      ByteBuffer.wrap(sizesDiffer).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 99L);
      assertNull(readBlock(sizesDiffer));
      assertEquals("APK Signing Block sizes do not match", lastWarning());
      // The same mismatch makes the whole-file reader return null too.
      assertNull(ApkSigningReader.readAttributionFromApk(TestApk.write(sizesDiffer, new byte[0])));

      // Two ARFB pairs in one block must be refused.
      assertNull(readBlock(TestApk.signingBlock(TestApk.pair(ARFB, JSON), TestApk.pair(ARFB, JSON))));
      assertEquals("Duplicate ARFB pairs are not supported", lastWarning());

      // Four stray bytes after the last pair leave too little for another pair's size.
      assertNull(readBlock(TestApk.signingBlock(TestApk.pair(ARFB, JSON), new byte[4])));
      assertEquals("Truncated APK Signing Block pair size", lastWarning());
   }

   @Test
   public void badPayloadsAreRejected() throws IOException {
      byte[] comment = TestApk.comment("{\"fbc\":\"fb.1.abc\"}");
      // Byte 4 is the low byte of the little-endian length after the 4-byte magic, so the 18-byte
      // JSON is now claimed as 19.
      comment[4]++;
      assertNull(ApkSigningReader.readAttributionFromApk(TestApk.write(new byte[0], comment)));
      assertEquals("EOCD ARFB JSON length is invalid", lastWarning());

      // 0xC3 opens a two-byte UTF-8 sequence, and '}' is not a valid continuation byte.
      File notUtf8 = TestApk.write(TestApk.signingBlock(TestApk.pair(ARFB, new byte[]{'{', (byte) 0xC3, '}'})), new byte[0]);
      IOException error = assertThrows(IOException.class, () -> ApkSigningReader.readAttributionFromApk(notUtf8));
      assertEquals("ARFB JSON is not valid UTF-8", error.getMessage());
   }
}
