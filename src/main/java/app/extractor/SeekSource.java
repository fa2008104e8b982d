/*
 * Seekable source operations: reposition by time, consume input, yield a data source.
 */
package app.extractor;

public interface SeekSource {
   DataSource toDataSource();

   long consumeNext(ExtractorInput input);

   void seekTo(long timeUs);
}
