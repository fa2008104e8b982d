package app.extractor;

/**
 * Handed in by the caller.
 */
public interface StreamInfo {
}
