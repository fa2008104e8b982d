/*
 * Holds one attribution record (an fbc string, tenant ID, timestamp and source label) and builds
 * it from an ARFB JSON payload. It falls back to an empty record when the payload is missing or
 * its fbc fails validation. The SeekSource methods reinterpret the same fields: timestamp as a
 * pending position and source as a SeekTable.
 */
package app.attribution;

import app.apk.AttributionPayload;
import app.extractor.DataSource;
import app.extractor.ExtractorInput;
import app.extractor.FixedDataSource;
import app.extractor.SeekSource;
import app.extractor.SeekTable;
import app.extractor.StreamInfo;
import app.util.Assertions;
import app.util.Sorted;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributionInfo implements SeekSource {
   public long tenantId;
   public long timestamp;
   public Object fbc;
   public Object source;

   public AttributionInfo(long start, int length) {
      Assertions.checkArgument(fbc == null);
      this.tenantId = start;
      this.timestamp = start + length;
   }

   public AttributionInfo(String fbc, long tenantId, long timestamp, String source) {
      this.fbc = fbc;
      this.tenantId = tenantId;
      this.timestamp = timestamp;
      this.source = source;
   }

   public AttributionInfo(String name, byte[] data, long tenantId, long timestamp) {
      this.fbc = name;
      this.source = data;
      this.tenantId = tenantId;
      this.timestamp = timestamp;
   }

   public AttributionInfo() {
   }

   /**
    * The empty record's fbc fails isValidFbc, so callers can detect it with the same check they
    * apply to parsed data.
    */
   public static AttributionInfo empty() {
      return new AttributionInfo("", 0L, 0L, "none");
   }

   /**
    * Missing keys default to empty or 0, and negative tenantId or ts are clamped to 0; {"fbc":" x
    * ","ts":-5} gives fbc "x" and timestamp 0. Malformed JSON throws JSONException.
    */
   public static AttributionInfo parse(AttributionPayload payload) throws JSONException {
      if (payload == null) {
         return empty();
      }
      JSONObject object = new JSONObject(payload.json);
      String fbc = object.optString("fbc", "").trim();
      if (!isValidFbc(fbc)) {
         return empty();
      }

      long tenantId = Math.max(0L, object.optLong("tenantId", 0L));
      long timestamp = Math.max(0L, object.optLong("ts", 0L));
      return new AttributionInfo(fbc, tenantId, timestamp, payload.source);
   }

   /**
    * Accepts 1 to 255 chars with no ISO control characters; spaces inside are allowed, and null
    * returns false.
    */
   public static boolean isValidFbc(String fbc) {
      if (fbc == null || fbc.isEmpty() || fbc.length() > 255) {
         return false;
      }
      for (int i = 0; i < fbc.length(); i++) {
         char c = fbc.charAt(i);
         if (Character.isISOControl(c)) {
            return false;
         }
      }
      return true;
   }

   @Override
   public DataSource toDataSource() {
      Assertions.checkArgument(this.tenantId != -1L);
      return new FixedDataSource((StreamInfo) this.fbc, this.tenantId, 0);
   }

   @Override
   public long consumeNext(ExtractorInput input) {
      long pending = this.timestamp;
      // A timestamp of 10 returns -12 and sets timestamp to -1, so the next call returns -1 until
      // seekTo stores a new position.
      if (pending >= 0L) {
         this.timestamp = -1L;
         // A pending position is reported once, encoded as a negative value.
         return -(pending + 2L);
      } else {
         return -1L;
      }
   }

   @Override
   public void seekTo(long timeUs) {
      // Stores the entry at the index Sorted.floorIndex gives for timeUs as the pending position
      // that consumeNext reports.
      SeekTable table = (SeekTable) source;
      long[] offsets = table.positions;
      timestamp = offsets[Sorted.floorIndex(offsets, timeUs, true)];
   }
}
