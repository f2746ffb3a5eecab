/*
 * Writes a small sample file into a temporary folder, runs NmonFileDataLoader over it, and checks
 * two outputs. Lines before the first ZZZZ record are expected back as configuration, grouped by
 * their leading tag. Later data lines are expected to reach observers with their T-number replaced
 * by the time and date of the matching ZZZZ line, joined by "@". An observer that is added and
 * then deleted before run gets no events.
 */
package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ebay.tools.nmonResultsProcessor.summary.MetricSummary;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NmonFileDataLoaderTest {

    /**
     * The rule creates a fresh folder before each test and deletes it afterwards, so the sample
     * file never outlives the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Records the lines it is handed. */
    static class Recorder implements NmonDataListener {
        final List<String> lines = new ArrayList<String>();

        @Override
        public void onDataLoad(LoadEventData loadEvent) {
            lines.add(loadEvent.getEventData());
        }

        @Override
        public MetricSummary getTestSummary() {
            // Returns no summary, since only the recorded lines are checked here.
            return null;
        }
    }

    @Test
    public void configLinesAreKeptAndDataLinesFiredWithTheirTime() throws Exception {
        File file = temp.newFile("host.nmon");
        // The empty line between the two time blocks checks that a blank line is skipped, with no
        // event fired and no end to the load.
        Files.write(file.toPath(), Arrays.asList(
                "AAA,host,host",
                "AAA,OS,Linux",
                "BBBP,001,uname",
                "NET,Network I/O host,eth0-read-KB/s,eth0-write-KB/s,",
                "ZZZZ,T0001,10:00:00,17-DEC-2026",
                "NET,T0001,1.0,2.0,",
                "",
                "ZZZZ,T0002,10:00:10,17-DEC-2026",
                "NET,T0002,3.0,4.0"), StandardCharsets.UTF_8);
        NmonFileDataLoader loader = new NmonFileDataLoader(file);
        Recorder recorder = new Recorder();
        Recorder removed = new Recorder();
        loader.addDataObserver(recorder);
        loader.addDataObserver(removed);
        // Deleting before run means the removed recorder must see zero events (checked below).
        loader.deleteDataObserver(removed);
        loader.run();
        loader.close();

        // Example: "NET,T0001,1.0,2.0," becomes "NET,10:00:00@17-DEC-2026,1.0,2.0,"; the trailing
        // comma is kept as read.
        assertEquals(Arrays.asList("NET,10:00:00@17-DEC-2026,1.0,2.0,", "NET,10:00:10@17-DEC-2026,3.0,4.0"), recorder.lines);
        assertEquals(0, removed.lines.size());
        assertEquals(Arrays.asList("AAA,host,host", "AAA,OS,Linux"), loader.getConfigDataByTag("AAA"));
        assertEquals(Arrays.asList("NET,Network I/O host,eth0-read-KB/s,eth0-write-KB/s,"), loader.getConfigDataByTag("NET"));
        assertEquals(3, loader.getAllConfigData().size());
        // ZZZZ time lines are not stored as configuration under their own tag.
        assertNull(loader.getConfigDataByTag("ZZZZ"));
    }
}
