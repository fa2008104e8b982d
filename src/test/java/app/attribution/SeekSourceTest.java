/*
 * Checks AttributionInfo seeking over a SeekTable, and Sorted.floorIndex at its edges. The test
 * expects each consume after a seek to give the floor position negated minus 2, with -1 once that
 * position has been reported. For example, 3000 floors to 1000 and reads -1002. A target of 100,
 * below every entry, still lands on 500.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.extractor.FixedDataSource;
import app.extractor.SeekTable;
import app.util.Sorted;

import org.junit.Test;

public class SeekSourceTest {
   @Test
   public void seeksToFloorPositionAndReportsItOnce() {
      AttributionInfo info = new AttributionInfo(100L, 20);
      info.source = new SeekTable(new long[]{500L, 1000L, 5000L});
      info.seekTo(3000L);
      assertEquals(-1002L, info.consumeNext(null));
      assertEquals(-1L, info.consumeNext(null));
      info.seekTo(5000L);
      assertEquals(-5002L, info.consumeNext(null));
      info.seekTo(100L);
      assertEquals(-502L, info.consumeNext(null));

      FixedDataSource dataSource = (FixedDataSource) info.toDataSource();
      assertNull(dataSource.streamInfo);
      assertEquals(100L, dataSource.position);
      assertEquals(0, dataSource.flags);
      // A negative tenantId is expected to fail toDataSource's argument check.
      info.tenantId = -1L;
      assertThrows(IllegalArgumentException.class, info::toDataSource);
   }

   @Test
   public void floorIndexEdges() {
      long[] positions = {500L, 1000L, 5000L};
      // An exact match returns its own index.
      assertEquals(1, Sorted.floorIndex(positions, 1000L, false));
      // Tracing 499: high falls from 2 to 0 to -1, so the result is -1, or 0 when kept in bounds.
      assertEquals(-1, Sorted.floorIndex(positions, 499L, false));
      assertEquals(0, Sorted.floorIndex(positions, 499L, true));
      // Above every entry, low passes the end and high stays at the last index, 2.
      assertEquals(2, Sorted.floorIndex(positions, 9999L, true));
   }
}
