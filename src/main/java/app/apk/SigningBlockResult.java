package app.apk;

/**
 * Whether an APK Signing Block was found, and the ARFB payload it held, if any.
 */
public final class SigningBlockResult {
   public final boolean found;
   public final AttributionPayload payload;

   public SigningBlockResult(boolean found, AttributionPayload payload) {
      this.found = found;
      this.payload = payload;
   }
}
