/*
 * Checks the largest-triangle-three-buckets sampler on ten points that are flat except for a spike
 * at index 6.
 */
package fr.lorlerex.frontdesk.sos.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DownSampleImplTest {

    @Test
    public void largestTriangleThreeBuckets() {
        final Number[][] data = new Number[10][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new Number[]{(double) i, i == 6 ? 100.0 : 0.0};
        }
        final Number[][] sampled = DownSampleImpl.largestTriangleThreeBuckets(data, 4);
        // Both ends survive, and so does the spike, when ten points are sampled down to four.
        final int[] expected = {0, 4, 6, 9};
        assertEquals(expected.length, sampled.length);
        for (int i = 0; i < expected.length; i++) {
            // assertSame: the sampler returns the input point arrays themselves, not copies.
            assertSame(data[expected[i]], sampled[i]);
        }
        // A threshold equal to or above the point count returns every point unchanged.
        assertArrayEquals(data, DownSampleImpl.largestTriangleThreeBuckets(data, 10));
        assertArrayEquals(data, DownSampleImpl.largestTriangleThreeBuckets(data, 12));
    }
}
