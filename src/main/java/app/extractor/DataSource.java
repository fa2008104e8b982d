/*
 * Empty marker type; FixedDataSource is the implementation shown here.
 */
package app.extractor;

public interface DataSource {
}
