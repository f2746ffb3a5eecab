/*
 * Checks three summary types against hand-worked numbers. SummaryValue is fed four samples and its
 * statistics, sort and CSV row are compared. MetricSummary gets dated samples, and only those
 * inside the T0/T1 window, measured from the first sample, must count. MetricID equality, hashing
 * and ordering are expected to follow its dotted name.
 */
package com.ebay.tools.nmonResultsProcessor.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class SummaryTest {

    /**
     * Ten hours in milliseconds; only the offsets added to it matter.
     */
    private static final long TEN_O_CLOCK = 36000000L;

    @Test
    public void summaryValueFigures() {
        SummaryValue value = new SummaryValue(new MetricID("h", "NET", "m"));
        for (double d : new double[] {4, 2, 8, 6}) {
            value.addSummaryValue(d);
        }
        assertEquals(2.0, value.getMin(), 0.0);
        assertEquals(8.0, value.getMax(), 0.0);
        assertEquals(5.0, value.getAverage(), 0.0);
        // Sample deviation with n-1: mean 5, squared deviations 1+9+9+1 = 20, 20/3 = 6.667, sqrt =
        // 2.582 (dividing by n would give 2.236).
        assertEquals(2.582, value.getStandardDeviation(), 0.001);
        // The median of 2,4,6,8 is expected as 5.0, a value between the middle pair rather than
        // one of the samples; the 90th percentile gives the top value, 8.
        assertEquals(5.0, value.getPercentile(50), 0.0);
        assertEquals(8.0, value.getPercentile(90), 0.0);
        assertEquals(20.0, value.getValue(SummaryFunction.SUM), 0.0);
        assertEquals(4.0, value.getValue(SummaryFunction.COUNT), 0.0);
        // Asking for PERCENTILE through getValue, with no percentile given, yields NaN.
        assertTrue(Double.isNaN(value.getValue(SummaryFunction.PERCENTILE)));
        value.sort(SummaryValue.SORT_ORDER.DESC);
        assertEquals(Arrays.asList(8.0, 6.0, 4.0, 2.0), value.getSummaryValues());
        // The CSV row is id, min, max, average, deviation; the deviation 2.582 appears rounded to
        // 2.6.
        assertEquals("[h.NET.m, 2.0, 8.0, 5.0, 2.6]", Arrays.toString(value.getCsvData()));
        // With no samples the deviation is 0 rather than NaN.
        assertEquals(0.0, new SummaryValue("empty").getStandardDeviation(), 0.0);
    }

    @Test
    public void windowRunsFromTheFirstSamplePlusT0ToItPlusT1() {
        MetricSummary summary = new MetricSummary();
        // The window keeps offsets from 60 s to 300 s after the first sample, both ends included:
        // of 0, 30, 60, 300 and 301, only 60 and 300 count.
        summary.setT0(60);
        summary.setT1(300);
        MetricID id = new MetricID("h", "NET", "m");
        for (int seconds : new int[] {0, 30, 60, 300, 301}) {
            summary.addSample(id, new Date(TEN_O_CLOCK + seconds * 1000L), (double) seconds);
        }
        assertEquals(2.0, summary.getSummaryMetric(id, SummaryFunction.COUNT), 0.0);
        assertEquals(60.0, summary.getSummaryMetric(id, SummaryFunction.MIN), 0.0);
        assertEquals(300.0, summary.getSummaryMetric(id, SummaryFunction.MAX), 0.0);
        // Duration is (300 - 60) / 60 = 4 minutes, and throughput is 2 samples / 240 s.
        assertEquals(4.0, summary.getDurationMinutes(), 0.0);
        assertEquals(2.0 / 240, summary.getThroughputPerSecond(id), 1e-9);
        // A metric that never got a sample gives NaN, not 0.
        assertTrue(Double.isNaN(summary.getSummaryMetric(new MetricID("h", "NET", "other"), SummaryFunction.MIN)));

        // With T0 and T1 left unset, every sample counts, even one 1000 s after the first.
        MetricSummary open = new MetricSummary();
        for (int seconds : new int[] {0, 1000}) {
            open.addSample(id, new Date(TEN_O_CLOCK + seconds * 1000L), 1.0);
        }
        assertEquals(2.0, open.getSummaryMetric(id, SummaryFunction.COUNT), 0.0);

        MetricSummary endsBeforeStart = new MetricSummary();
        // T1 before T0 leaves an empty window, so COUNT comes back NaN instead of 0.
        endsBeforeStart.setT0(120);
        endsBeforeStart.setT1(60);
        for (int seconds : new int[] {0, 120, 180}) {
            endsBeforeStart.addSample(id, new Date(TEN_O_CLOCK + seconds * 1000L), 1.0);
        }
        assertTrue(Double.isNaN(endsBeforeStart.getSummaryMetric(id, SummaryFunction.COUNT)));
    }

    @Test
    public void metricIdIdentityIsItsDottedName() {
        MetricID three = new MetricID("h", "NET", "m");
        assertEquals("h.NET.m", three.toString());
        assertEquals(three, new MetricID("h", "NET", "m"));
        assertEquals(three.hashCode(), new MetricID("h", "NET", "m").hashCode());
        MetricID four = new MetricID("h", "p", "NET", "m");
        assertEquals("h.p.NET.m", four.toString());
        assertNotEquals(three, four);
        assertFalse(three.equals(null));
        // Ordering follows the dotted name: "h.NET.m" sorts before "h.NET.n".
        assertTrue(three.compareTo(new MetricID("h", "NET", "n")) < 0);
        // setMetric changes the id in place; afterwards it equals an id built with the new metric.
        three.setMetric("n");
        assertEquals(new MetricID("h", "NET", "n"), three);
    }
}
