/*
 * End-to-end tests that write a small nmon file into a temporary folder, run
 * NmonResultsProcessor.main on it, and check myhost_stats.csv and myhost_stats.json beside it. The
 * last test starts a separate JVM to check exit codes and usage text.
 */
package com.ebay.tools.nmonResultsProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NmonResultsProcessorTest {

    /** A Linux nmon file with two interfaces and four snapshots, a minute apart. */
    static final String[] NMON = {
        "AAA,progname,nmon",
        "AAA,host,myhost",
        "AAA,OS,Linux,5.10.0,#1 SMP,x86_64",
        "BBBP,000,/etc/release",
        "NET,Network I/O myhost,lo-read-KB/s,eth0-read-KB/s,lo-write-KB/s,eth0-write-KB/s,",
        "CPU_ALL,CPU Total myhost,User%,Sys%,",
        "ZZZZ,T0001,10:00:00,17-DEC-2026",
        "CPU_ALL,T0001,1.0,2.0,",
        "NET,T0001,0.5,12.0,0.5,3.0,",
        "ZZZZ,T0002,10:01:00,17-DEC-2026",
        "NET,T0002,1.5,20.0,0.5,5.0,",
        "ZZZZ,T0003,10:02:00,17-DEC-2026",
        "NET,T0003,1.0,28.0,1.0,7.0,",
        "ZZZZ,T0004,10:03:00,17-DEC-2026",
        "NET,T0004,2.0,40.0,1.0,9.0,",
    };

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    File nmonFile() throws IOException {
        File file = new File(temp.getRoot(), "myhost.nmon");
        Files.write(file.toPath(), Arrays.asList(NMON), StandardCharsets.UTF_8);
        return file;
    }

    List<String> csvRows() throws IOException {
        // Every test reads this one output name, which comes from the input's base name, myhost.
        CSVReader reader = new CSVReader(new FileReader(new File(temp.getRoot(), "myhost_stats.csv")));
        List<String> rows = new ArrayList<String>();
        for (String[] row : reader.readAll()) {
            rows.add(Arrays.toString(row));
        }
        reader.close();
        return rows;
    }

    @Test
    public void summarisesTheNetworkMetrics() throws Exception {
        NmonResultsProcessor.main(new String[] {"-f", nmonFile().getPath()});
        // Reads add lo and eth0 per snapshot: 12.5, 21.5, 29.0 and 42.0, summing to 105 with a
        // mean of 26.25 shown as 26.2; the deviation over n-1 is about 12.48, shown as 12.5.
        // Writes are 3.5, 5.5, 8.0 and 10.0, mean 6.75. Adding reads and writes gives 16, 27, 37
        // and 52, mean 33.0. The CPU_ALL lines add no rows.
        assertEquals(Arrays.asList("[Metric, Min, Max, Avg, Std Dev]",
                "[myhost.NET.Total Reads KB/sec, 12.5, 42.0, 26.2, 12.5]",
                "[myhost.NET.Total Writes KB/sec, 3.5, 10.0, 6.8, 2.8]",
                "[myhost.NET._Total Read+Writes KB/sec, 16.0, 52.0, 33.0, 15.3]"), csvRows());
        assertFalse(new File(temp.getRoot(), "myhost_stats.json").exists());
    }

    @Test
    public void jsonHoldsEachMetricsFigures() throws Exception {
        NmonResultsProcessor.main(new String[] {"-f", nmonFile().getPath(), "-format", "json"});
        String json = new String(Files.readAllBytes(new File(temp.getRoot(), "myhost_stats.json").toPath()), StandardCharsets.UTF_8);
        JSONArray metrics = (JSONArray) JSONValue.parse(json);
        assertEquals(3, metrics.size());
        JSONObject reads = (JSONObject) metrics.get(0);
        assertEquals("myhost", reads.get("hostName"));
        assertEquals("NET", reads.get("bucket"));
        assertEquals("Total Reads KB/sec", reads.get("metric"));
        // The median of the four reads is (21.5 + 29.0) / 2 = 25.25, shown as 25.2.
        assertEquals("25.2", reads.get("median"));
        assertEquals("42.0", reads.get("90thPercentile"));
        assertEquals("105.0", reads.get("sum"));
        assertEquals("4.0", reads.get("count"));
        // The JSON run still writes the CSV, with its header and three metric rows.
        assertEquals(4, csvRows().size());
    }

    @Test
    public void t0AndT1KeepOnlyTheSnapshotsInTheWindow() throws Exception {
        // Snapshots are 0, 60, 120 and 180 seconds after the first, so the window keeps T0002 and
        // T0003 with both ends included: reads 21.5 and 29.0, mean 25.25 and deviation over n-1 of
        // 5.3.
        NmonResultsProcessor.main(new String[] {"-f", nmonFile().getPath(), "-t0", "60", "-t1", "120"});
        assertEquals("[myhost.NET.Total Reads KB/sec, 21.5, 29.0, 25.2, 5.3]", csvRows().get(1));
    }

    @Test
    public void aFileWithoutANetHeaderGivesNoMetrics() throws Exception {
        File file = new File(temp.getRoot(), "myhost.nmon");
        Files.write(file.toPath(), Arrays.asList("AAA,host,myhost", "CPU_ALL,CPU Total myhost,User%,",
                "ZZZZ,T0001,10:00:00,17-DEC-2026", "CPU_ALL,T0001,1.0,"), StandardCharsets.UTF_8);
        NmonResultsProcessor.main(new String[] {"-f", file.getPath()});
        // Without a NET header line the data lines yield no metric, leaving only the header row.
        assertEquals(Arrays.asList("[Metric, Min, Max, Avg, Std Dev]"), csvRows());
    }

    /** Runs the program in its own JVM, as the jar would, and returns its exit code and output. */
    static String[] runJava(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), NmonResultsProcessor.class.getName()));
        command.addAll(Arrays.asList(args));
        // stderr joins stdout, and output is read to the end before waitFor so the child cannot
        // stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String[] {Integer.toString(process.waitFor()), out.toString("UTF-8")};
    }

    @Test
    public void usageAndMissingFile() throws Exception {
        // -t0 without -f prints usage and exits with status 0.
        String[] none = runJava("-t0", "5");
        assertEquals("0", none[0]);
        assertTrue(none[1], none[1].contains("usage: java -jar NmonResultsProcessor.jar"));
        File missing = new File(temp.getRoot(), "missing.nmon");
        String[] notFound = runJava("-f", missing.getPath());
        assertEquals("1", notFound[0]);
        assertTrue(notFound[1], notFound[1].contains("Error parsing file [" + missing.getPath() + "]"));
    }
}
