/*
 * Extracts an attribution JSON payload from an APK's ZIP structure. readAttributionFromApk scans
 * the end of the file for the end-of-central-directory record and reads the central directory
 * offset from it. readSigningBlock then walks the ID-value pairs of the signing block that ends
 * just before that offset. readEocdComment is used only when no signing block is marked there.
 * Offsets go through checkedAdd and the unsigned little-endian readers, which warn and yield 0
 * instead of wrapping, and malformed structures warn through Diagnostics and give null.
 */
package app.apk;

import app.attribution.Diagnostics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class ApkSigningReader {
   public static final byte[] eocdSignature = new byte[]{80, 75, 5, 6};
   public static final byte[] signingBlockMagic = new byte[]{65, 80, 75, 32, 83, 105, 103, 32, 66, 108, 111, 99, 107, 32, 52, 50};
   public static final byte[] arfbMagic = new byte[]{65, 82, 70, 66};

   /**
    * Adds two non-negative offsets. A negative operand or a sum past Long.MAX_VALUE warns and
    * returns 0, so checkedAdd(Long.MAX_VALUE, 1) gives 0, and the bound checks in readSigningBlock
    * reject that value rather than seeing a wrapped negative.
    */
   public static long checkedAdd(long first, long second) {
      if (first >= 0L && second >= 0L && first <= Long.MAX_VALUE - second) {
         return first + second;
      } else {
         Diagnostics.warn("APK offset overflow");
         return 0L;
      }
   }

   /**
    * REPORT makes malformed or unmappable bytes throw instead of being silently replaced, and that
    * failure is rethrown as an IOException so callers handle it like any other read error.
    */
   public static String decodeUtf8(byte[] bytes) throws IOException {
      try {
         CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
         return decoder.decode(ByteBuffer.wrap(bytes)).toString();
      } catch (CharacterCodingException cce) {
         throw new IOException("ARFB JSON is not valid UTF-8", cce);
      }
   }

   /**
    * Bounds-checked comparison: an offset that is negative, or that would run the signature past
    * the end of bytes, returns false instead of throwing.
    */
   public static boolean matchesAt(byte[] bytes, int offset, byte[] signature) {
      if (offset >= 0 && signature.length + offset <= bytes.length) {
         for(int i = 0; i < signature.length; ++i) {
            if (bytes[offset + i] != signature[i]) {
               return false;
            }
         }
         return true;
      } else {
         return false;
      }
   }

   public static AttributionPayload readAttributionFromApk(File apk) throws IOException {
      if (apk != null && apk.isFile()) {
         // try-with-resources closes the file on every return and on every thrown exception.
         try (RandomAccessFile apkFile = new RandomAccessFile(apk, "r")) {
            long apkSize = apkFile.length();
            EocdRecord record = null;
            // A file under 22 bytes cannot hold the fixed part of the record, so record stays null
            // and the method returns null.
            if (apkSize >= 22L) {
               // The window covers the 22-byte record plus the longest comment a 16-bit length can
               // give (65535) and is read into memory once; for a 100-byte file the whole file is
               // read, with offset 0.
               int searchLength = (int)Math.min(apkSize, 65557L);
               long offset = apkSize - searchLength;
               byte[] searchData = new byte[searchLength];
               apkFile.seek(offset);
               apkFile.readFully(searchData);

               // Scans backward from the last position where a 22-byte record fits, so the
               // candidate nearest the end of the file is tried first.
               for(int i = searchLength - 22; i >= 0; --i) {
                  if (matchesAt(searchData, i, eocdSignature)) {
                     // Little-endian 16-bit comment length, taken from bytes 20 and 21 of the
                     // candidate record.
                     int commentLength = searchData[i + 20] & 255 | (searchData[i + 21] & 255) << 8;
                     int commentStart = i + 22;
                     int commentEnd = commentStart + commentLength;
                     // A candidate counts only if its comment ends exactly at end of file; this
                     // rejects the same four bytes appearing elsewhere with a length field that
                     // does not reach the end.
                     if (commentEnd == searchLength) {
                        byte[] commentData = Arrays.copyOfRange(searchData, commentStart, commentEnd);
                        // record.offset is absolute in the file: the window start plus the index
                        // inside the window.
                        record = new EocdRecord(offset + i, commentData);
                        break;
                     }
                  }
               }
            }

            if (record == null) {
               return null;
            } else {
               // Bytes 16 to 19 of the record hold the central directory offset, read as an
               // unsigned 32-bit value.
               apkFile.seek(record.offset + 16L);
               long centralDirOffset = readUnsignedInt(apkFile);
               // The central directory must start at or before the record; a larger value throws
               // instead of returning null.
               if (centralDirOffset >= 0L && centralDirOffset <= record.offset) {
                  SigningBlockResult signingBlock = readSigningBlock(apkFile, centralDirOffset);
                  // A signing block takes precedence; the EOCD comment is consulted only when no
                  // block is found. A malformed block has already warned and gives no payload.
                  if (signingBlock == null) {
                     return null;
                  } else if (signingBlock.found) {
                     return signingBlock.payload;
                  } else {
                      return readEocdComment(record);
                  }
               } else {
                  throw new IOException("Invalid ZIP central directory offset");
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * The comment must be exactly the 4-byte magic, a little-endian 16-bit length, then that many
    * JSON bytes, so a 106-byte comment needs a length of 100. A comment without the magic returns
    * null silently, while a bad length warns first.
    */
   public static AttributionPayload readEocdComment(EocdRecord record) throws IOException {
      byte[] data = record.bytes;
      if (data.length >= 6 && matchesAt(data, 0, arfbMagic)) {
         int jsonLength = data[4] & 255 | (data[5] & 255) << 8;
         if (jsonLength > 0 && jsonLength <= 8192 && jsonLength + 6 == data.length) {
            byte[] jsonBytes = Arrays.copyOfRange(data, 6, jsonLength + 6);
            return new AttributionPayload(2, decodeUtf8(jsonBytes), "eocdComment");
         } else {
            Diagnostics.warn("EOCD ARFB JSON length is invalid");
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Widening each byte to long before shifting keeps bit 31 from turning the result negative, so
    * results range from 0 to 4294967295.
    */
   public static long readUnsignedInt(RandomAccessFile file) throws IOException {
      byte[] buf = new byte[4];
      file.readFully(buf);
      return
         (long) (buf[0] & 255) |
         (long) (buf[1] & 255) << 8 |
         (long) (buf[2] & 255) << 16 |
         (long) (buf[3] & 255) << 24;
   }

   /**
    * Builds a little-endian value starting from the last byte. A value with the top bit set does
    * not fit a signed long, so it warns and becomes 0, which the size checks in readSigningBlock
    * then reject.
    */
   public static long readUnsignedLong(RandomAccessFile file) throws IOException {
      byte[] buf = new byte[8];
      file.readFully(buf);
      long value = 0x00L;
      for (int i = 7; i >= 0; i--) {
         value = value << 8 | (long) (buf[i] & 0xFF);
      }
      if (value >= 0L) {
         return value;
      } else {
         Diagnostics.warn("Unsigned 64-bit value is too large");
         return 0L;
      }
   }

   /**
    * Returns found=false when nothing marks a block here (offset under 24 or wrong magic). Returns
    * null after a warning when the block is malformed. Otherwise returns found=true with the ARFB
    * payload, which is null if no ARFB pair exists. The 24 bytes before directoryOffset hold the
    * block size and the 16-byte magic.
    */
   public static SigningBlockResult readSigningBlock(RandomAccessFile file, long directoryOffset) throws IOException {
      long next;
      long footerStart;
      byte[] signatureMagic;
      if (directoryOffset < 24L) {
         return new SigningBlockResult(false, null);
      } else {
         footerStart = directoryOffset - 24L;
         file.seek(footerStart);
         long blockSize = readUnsignedLong(file);
         AttributionPayload payload = null;
         signatureMagic = new byte[16];
         file.readFully(signatureMagic);
         if (!Arrays.equals(signatureMagic, signingBlockMagic)) {
            return new SigningBlockResult(false, null);
         } else if (blockSize < 24L) {
            Diagnostics.warn("APK Signing Block is too small");
            return null;
         } else {
            // The leading size field is not counted in blockSize, so the block starts blockSize +
            // 8 bytes before the directory; blockSize 4096 at directoryOffset 10000 puts the start
            // at 5896.
            next = checkedAdd(blockSize, 8L);
            long blockStart = directoryOffset - next;
            if (blockStart >= 0L && blockStart <= footerStart) {
               file.seek(blockStart);
               // The size stored at the block start must equal the copy in the footer.
               if (readUnsignedLong(file) != blockSize) {
                  Diagnostics.warn("APK Signing Block sizes do not match");
                  return null;
               } else {
                  // Skips the leading size field; the pairs run from here up to the footer.
                  blockStart += 8L;

                  while(true) {
                     while(blockStart < footerStart) {
                        // Fewer than 8 remaining bytes cannot hold a pair length.
                        if (footerStart - blockStart < 8L) {
                           Diagnostics.warn("Truncated APK Signing Block pair size");
                           return null;
                        }

                        file.seek(blockStart);
                        long pairSize = readUnsignedLong(file);
                        // A pair must be at least large enough to hold its 4-byte ID.
                        if (pairSize < 4L) {
                           Diagnostics.warn("APK Signing Block pair is too small");
                           return null;
                        }

                        // Each pair is an 8-byte length, a 4-byte ID, then pairSize - 4 value
                        // bytes. The pair ends at blockStart + 8 + pairSize and must not cross the
                        // footer. valueStart <= next also rejects an end that checkedAdd turned
                        // into 0.
                        long valueStart = checkedAdd(blockStart, 12L);
                        long pairTotal = checkedAdd(8L, pairSize);
                        next = checkedAdd(blockStart, pairTotal);
                        if (next <= footerStart && valueStart <= next) {
                           long pairId = readUnsignedInt(file);
                           long valueLength = pairSize - 4L;
                           // 0x41524642: the ID of the "ARFB" pair
                           if (pairId == 1095910978L) {
                              if (payload != null) {
                                 Diagnostics.warn("Duplicate ARFB pairs are not supported");
                                 return null;
                              }

                              // The value must be 1 to 8192 bytes, the same bound readEocdComment
                              // uses, which also keeps the int cast below in range.
                              if (valueLength <= 0L || valueLength > 8192L) {
                                 Diagnostics.warn("ARFB JSON length is invalid");
                                 return null;
                              }

                              // signatureMagic is reused as the value buffer, and the file
                              // position is already at the value because the ID was just read.
                              signatureMagic = new byte[(int)valueLength];
                              file.readFully(signatureMagic);
                              payload = new AttributionPayload(2, decodeUtf8(signatureMagic), "signingBlock");
                           }

                           // Pairs with other IDs are skipped without reading their values.
                           blockStart = next;
                           continue;
                        }

                        Diagnostics.warn("APK Signing Block pair exceeds its container");
                        return null;
                     }

                     if (blockStart != footerStart) {
                        Diagnostics.warn("APK Signing Block pair alignment is invalid");
                        return null;
                     }

                     return new SigningBlockResult(true, payload);
                  }
               }
            } else {
               Diagnostics.warn("APK Signing Block offset is invalid");
               return null;
            }
         }
      }
   }
}
