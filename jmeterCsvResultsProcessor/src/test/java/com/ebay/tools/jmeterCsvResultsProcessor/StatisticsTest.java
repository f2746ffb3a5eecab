/*
 * Unit tests for the parts behind a summary: header column lookup, histogram binning, min, max,
 * average, deviation and percentiles over a list of values, and one label's summary row.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StatisticsTest {

    @Test
    public void headerKeepsDefaultsForColumnsItLacks() {
        // Names match regardless of case, and unknown names are ignored. Fields whose names are
        // absent keep their default index, so label stays at 2 even though threadName now sits
        // there too.
        SampleHeader header = new SampleHeader(new String[] {"TIMESTAMP", "unknown", "threadName", "elapsed"});
        assertEquals(0, header.getTimeStampIndex());
        assertEquals(2, header.getThreadNameIndex());
        assertEquals(3, header.getElapsedIndex());
        assertEquals(2, header.getLabelIndex());
        assertEquals(11, header.getLatencyIndex());
    }

    @Test
    public void histogramCountsEachSampleInTheBinThatHoldsIt() throws Exception {
        // Bins start at 100, 150 and 200, each 50 wide. 20, 100 and 149 go in the first bin,
        // including 20 even though it is below the start. 150 goes in the second bin and 249 in
        // the third, while 250 and 1000 go to Over. The cumulative shares are 3/7, 4/7 and 5/7.
        Histogram histogram = new Histogram(100, 50, 3);
        for (long sample : new long[] {20, 100, 149, 150, 249, 250, 1000}) {
            histogram.add(sample);
        }
        List<String[]> rows = histogram.getCsvOutput();
        assertArrayEquals(new String[] {"100", "3", "0.43"}, rows.get(1));
        assertArrayEquals(new String[] {"150", "1", "0.57"}, rows.get(2));
        assertArrayEquals(new String[] {"200", "1", "0.71"}, rows.get(3));
        assertArrayEquals(new String[] {"Over", "2"}, rows.get(4));
    }

    @Test
    public void sampleStatisticsPercentilesAndDeviation() {
        SampleStatistics stats = new SampleStatistics(Arrays.asList(10L, 20L, 30L, 40L));
        assertEquals(10, stats.getMin());
        assertEquals(40, stats.getMax());
        assertEquals(25.0, stats.getAverage(), 0.0);
        // The mean is 25 and the squared deviations 225+25+25+225 sum to 500; 500 divided by n-1 =
        // 3, square-rooted, is 12.91. The 50th percentile, 25, lies between 20 and 30.
        assertEquals(12.91, stats.getStandardDeviation(), 0.01);
        assertEquals(25.0, stats.getPercentile(50), 0.0);
        assertEquals(40.0, stats.getPercentile(), 0.0);
        // set replaces the values; one value gives a deviation of 0, and an empty list gives an
        // average of 0 but a NaN percentile.
        stats.set(Arrays.asList(5L));
        assertEquals(5, stats.getMax());
        assertEquals(0.0, stats.getStandardDeviation(), 0.0);
        SampleStatistics empty = new SampleStatistics(Arrays.<Long>asList());
        assertEquals(0.0, empty.getAverage(), 0.0);
        assertTrue(Double.isNaN(empty.getPercentile(90)));
    }

    @Test
    public void summaryThroughputUsesWholeSecondsAndSuccesses() throws Exception {
        SummaryStatistics summary = new SummaryStatistics("page");
        SampleHeader header = new SampleHeader();
        for (int i = 0; i < 8; i++) {
            String success = i == 0 ? "false" : "true";
            summary.add(new Sample(new String[] {"1000", "100", "page", "200", i < 2 ? "Error" : "OK", "g", "text",
                    success, "10", "1", "3", "5"}, header));
        }
        // 3500 ms is 3 whole seconds; 7 successes over 3 seconds is 2.33, and 7 of 8 is 87.5%.
        // Only the failed sample counts as an error, not the second one with an Error message. At
        // 999 ms the seconds are 0 and throughput shows 0.
        summary.setStartTimeStamp(1000);
        summary.setEndTimeStamp(4500);
        String[] row = summary.getCsvData();
        assertEquals("3", row[3]);
        assertEquals("8", row[4]);
        assertEquals("1", row[5]);
        assertEquals("2.33", row[6]);
        assertArrayEquals(new String[] {"10", "1", "3"}, Arrays.copyOfRange(row, 7, 10));
        assertEquals("87.5%", summary.getMetricsData().get("successPercentage"));
        assertEquals("3", summary.getMetricsData().get("allThreads"));
        summary.setEndTimeStamp(1999);
        assertEquals("0", summary.getCsvData()[6]);
    }
}
