package fr.lorlerex.frontdesk.sos.io;

/**
 * Largest-Triangle-Three-Buckets downsampling (Sveinn Steinarsson, 2013).
 */
public final class DownSampleImpl {

    private DownSampleImpl() {
    }

    /**
     * Picks threshold rows of data, column 0 as x and column 1 as y. The first and last rows are
     * kept; every bucket in between gives the row forming the largest triangle with the row picked
     * before it and the average of the next bucket. The rows returned are the original arrays.
     * All rows come back when threshold is not below their number, or below 3.
     */
    public static Number[][] largestTriangleThreeBuckets(final Number[][] data, final int threshold) {
        if (threshold >= data.length || threshold < 3) {
            return data;
        }
        final Number[][] sampled = new Number[threshold][];
        // The first and last rows are buckets of their own, the others share the remaining rows.
        final double every = (double) (data.length - 2) / (threshold - 2);
        int a = 0;
        sampled[0] = data[0];
        for (int i = 0; i < threshold - 2; i++) {
            // average of the next bucket
            final int avgStart = (int) ((i + 1) * every) + 1;
            final int avgEnd = Math.min((int) ((i + 2) * every) + 1, data.length);
            double avgX = 0;
            double avgY = 0;
            for (int j = avgStart; j < avgEnd; j++) {
                avgX += data[j][0].doubleValue();
                avgY += data[j][1].doubleValue();
            }
            avgX /= avgEnd - avgStart;
            avgY /= avgEnd - avgStart;

            // row of the current bucket with the largest triangle
            final double ax = data[a][0].doubleValue();
            final double ay = data[a][1].doubleValue();
            final int end = (int) ((i + 1) * every) + 1;
            int next = (int) (i * every) + 1;
            double maxArea = -1;
            for (int j = next; j < end; j++) {
                final double area = Math.abs((ax - avgX) * (data[j][1].doubleValue() - ay)
                        - (ax - data[j][0].doubleValue()) * (avgY - ay));
                if (area > maxArea) {
                    maxArea = area;
                    next = j;
                }
            }
            sampled[i + 1] = data[next];
            a = next;
        }
        sampled[threshold - 1] = data[data.length - 1];
        return sampled;
    }
}
