package app.apk;

/**
 * The raw ARFB JSON and where in the APK it was found.
 */
public final class AttributionPayload {
   public final int kind;
   public final String json;
   public final String source;

   public AttributionPayload(int kind, String json, String source) {
      this.kind = kind;
      this.json = json;
      this.source = source;
   }
}
