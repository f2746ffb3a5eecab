/*
 * End-to-end tests that write small CSV or JTL files to a temporary folder, run
 * JMeterCsvResultsProcessor.main on them, and read back <name>_stats.csv (and .json) from beside
 * the input. Helpers write inputs, read output rows with opencsv, pick summary rows by label and
 * extract five figure columns. One test calls the parser directly to check its error messages. The
 * last test runs the main class in a separate JVM so that exit codes and usage text can be
 * checked.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMeterCsvResultsProcessorTest {

    /**
     * Twelve columns at the positions a default SampleHeader uses, so files without this line
     * parse the same way.
     */
    static final String HEADER = "timeStamp,elapsed,label,responseCode,responseMessage,threadName,dataType,success,bytes,grpThreads,allThreads,Latency";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Written as UTF-8 into the per-test temporary folder, which is also where the processor puts
     * its _stats output.
     */
    File write(String name, String... lines) throws IOException {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    static List<String[]> readRows(File file) throws IOException {
        CSVReader reader = new CSVReader(new FileReader(file));
        try {
            // readAll returns every row, including blank and histogram rows, before finally closes
            // the reader.
            return reader.readAll();
        } finally {
            reader.close();
        }
    }

    /** The summary rows by label, header and histograms left out. */
    static Map<String, String[]> summary(File file) throws IOException {
        Map<String, String[]> result = new HashMap<String, String[]>();
        List<String[]> rows = readRows(file);
        for (String[] row : rows.subList(1, rows.size())) {
            // Histogram and blank rows have fewer cells than the summary header, so this length
            // check leaves them out; rows are keyed by column 2, the label.
            if (row.length == SummaryStatistics.getCsvHeaders().length) {
                result.put(row[2], row);
            }
        }
        return result;
    }

    /** Total responses, errors, elapsed min, max and avg. */
    static String[] figures(String[] row) {
        return new String[] {row[4], row[5], row[17], row[18], row[19]};
    }

    @Test
    public void summaryHasARowPerLabelAndTotal() throws Exception {
        // The setup and teardown rows, from setUp and tearDown thread groups, get no summary row
        // and no part in Total: Total ends at login's 1003000, not 1004000.
        File input = write("results.csv", HEADER,
                "1000000,100,home,200,OK,Thread Group 1-1,text,true,1000,1,1,50",
                "1000500,5,setup,200,OK,setUp Thread Group 1-1,text,true,1,1,1,1",
                "1001000,300,home,200,OK,Thread Group 1-1,text,true,3000,1,1,150",
                "1002000,900,home,500,Server Error,Thread Group 1-1,text,false,0,1,1,10",
                "1003000,200,login,200,OK,Thread Group 1-2,text,true,500,2,2,20",
                "1004000,1,teardown,200,OK,tearDown Thread Group 1-1,text,true,1,1,1,1");
        JMeterCsvResultsProcessor.main(new String[] {"-f", input.getPath()});

        File output = new File(temp.getRoot(), "results_stats.csv");
        List<String[]> rows = readRows(output);
        // Header, home, login and Total, in that order.
        assertEquals(4, rows.size());
        assertArrayEquals(SummaryStatistics.getCsvHeaders(), rows.get(0));
        assertArrayEquals(new String[] {"1000000", "1003000", "Total", "3"}, Arrays.copyOfRange(rows.get(3), 0, 4));
        Map<String, String[]> byLabel = summary(output);
        assertEquals(3, byLabel.size());
        String[] home = byLabel.get("home");
        // Column 3 is whole seconds from the first to the last stamp (1000000 to 1002000 gives 2),
        // and column 6 is 2 successes over those 2 seconds.
        assertArrayEquals(new String[] {"1000000", "1002000", "home", "2", "3", "1", "1"},
                Arrays.copyOfRange(home, 0, 7));
        // Home's 4000 bytes over its two successful samples gives 2000.
        assertEquals("2000", home[7]);
        // Latency min, max and average are 50, 150 and 100; the failed sample's latency of 10 is
        // left out.
        assertArrayEquals(new String[] {"50", "150", "100"}, Arrays.copyOfRange(home, 10, 13));
        // Elapsed figures use only the successful 100 and 300, so the failed 900 is not the max.
        // Total adds login's 200: four responses with min 100, max 300 and average 200.
        assertArrayEquals(new String[] {"3", "1", "100", "300", "200"}, figures(home));
        assertArrayEquals(new String[] {"1", "0", "200", "200", "200"}, figures(byLabel.get("login")));
        assertArrayEquals(new String[] {"4", "1", "100", "300", "200"}, figures(byLabel.get("Total")));
        // Without -format json only the CSV is written.
        assertFalse(new File(temp.getRoot(), "results_stats.json").exists());
    }

    @Test
    public void headerColumnsMapByNameInAnyOrder() throws Exception {
        File input = write("reordered.jtl",
                "timeStamp,Latency,success,elapsed,threadName,label,responseMessage,bytes,grpThreads,allThreads",
                "1000000,5,true,40,Group 1-1,page,OK,10,1,1",
                "1001000,7,true,60,Group 1-1,page,OK,10,1,1");
        // The header order differs from HEADER and the format is given in upper case; the .jtl
        // input still yields reordered_stats.csv.
        JMeterCsvResultsProcessor.main(new String[] {"-f", input.getPath(), "-format", "JSON"});

        assertArrayEquals(new String[] {"2", "0", "40", "60", "50"},
                figures(summary(new File(temp.getRoot(), "reordered_stats.csv")).get("page")));
        String json = new String(Files.readAllBytes(new File(temp.getRoot(), "reordered_stats.json").toPath()), StandardCharsets.UTF_8);
        JSONArray labels = (JSONArray) JSONValue.parse(json);
        // One JSON object per label with no Total entry, and each figure is a string such as "2"
        // or "100%".
        assertEquals(1, labels.size());
        JSONObject page = (JSONObject) labels.get(0);
        assertEquals("page", page.get("label"));
        assertEquals("2", page.get("totalResponses"));
        assertEquals("100%", page.get("successPercentage"));
        assertEquals("60", page.get("elapsedMax"));
    }

    @Test
    public void t0AndT1LimitEachLabelsWindow() throws Exception {
        File input = write("window.csv", HEADER,
                "1000000,10,page,200,OK,g 1-1,text,true,1,1,1,1",
                "1010000,20,page,200,OK,g 1-1,text,true,1,1,1,1",
                "1020000,30,page,200,OK,g 1-1,text,true,1,1,1,1",
                "1030000,40,page,200,OK,g 1-1,text,true,1,1,1,1",
                "1040000,50,page,200,OK,g 1-1,text,true,1,1,1,1",
                "1005000,70,other,200,OK,g 1-1,text,true,1,1,1,1",
                "1015000,80,other,200,OK,g 1-1,text,true,1,1,1,1");
        // page starts at 1000000, so -t0 10 and -t1 30 keep 1010000 to 1030000 with both ends
        // included: elapsed 20, 30 and 40 over 20 seconds. other starts at 1005000, so its window
        // is 1015000 to 1035000 and holds only the 80 row.
        JMeterCsvResultsProcessor.main(new String[] {"-f", input.getPath(), "-t0", "10", "-t1", "30"});

        Map<String, String[]> byLabel = summary(new File(temp.getRoot(), "window_stats.csv"));
        String[] page = byLabel.get("page");
        assertEquals("1010000", page[0]);
        assertEquals("1030000", page[1]);
        assertEquals("20", page[3]);
        assertArrayEquals(new String[] {"3", "0", "20", "40", "30"}, figures(page));
        assertArrayEquals(new String[] {"1", "0", "80", "80", "80"}, figures(byLabel.get("other")));
    }

    @Test
    public void listOfFilesAndRolledOverFiles() throws Exception {
        String row = "1000000,100,page,200,OK,g 1-1,text,true,1,1,1,1";
        File first = write("first.csv", HEADER, row);
        write("first.csv.1", HEADER, row);
        write("first.csv.2", row);
        File second = write("second.csv", row);
        // -F names a file that lists inputs one per line, with the blank line skipped. first.csv.1
        // and first.csv.2 are folded into first_stats.csv for 3 responses, even though .2 has no
        // header line.
        File list = write("list.txt", first.getPath(), "", second.getPath());
        JMeterCsvResultsProcessor.main(new String[] {"-F", list.getPath()});

        assertEquals("3", summary(new File(temp.getRoot(), "first_stats.csv")).get("page")[4]);
        assertEquals("1", summary(new File(temp.getRoot(), "second_stats.csv")).get("page")[4]);
    }

    @Test
    public void separatorAndQuoteCharacter() throws Exception {
        File input = write("semi.csv",
                "1000000;100;'a;b';200;OK;g 1-1;text;true;1;1;1;1",
                "1001000;300;'a;b';200;OK;g 1-1;text;true;1;1;1;1");
        // There is no header line, so default positions apply; the quote character keeps a;b whole
        // as one label.
        JMeterCsvResultsProcessor.main(new String[] {"-f", input.getPath(), "-s", ";", "-q", "'"});

        assertArrayEquals(new String[] {"2", "0", "100", "300", "200"},
                figures(summary(new File(temp.getRoot(), "semi_stats.csv")).get("a;b")));
    }

    @Test
    public void histogramsFollowTheTotalRow() throws Exception {
        File input = write("bins.csv", HEADER,
                "1000000,150,page,200,OK,g 1-1,text,true,1,1,1,20",
                "1001000,250,page,200,OK,g 1-1,text,true,1,1,1,20",
                "1002000,350,page,200,OK,g 1-1,text,true,1,1,1,20",
                "1003000,400,page,200,OK,g 1-1,text,true,1,1,1,20");
        // Elapsed 150, 250 and 350 land in bins 100, 200 and 300, and 400 goes to Over. Each
        // in-range row shows its running share of the four samples, and Over shows only a count.
        // Every latency is 20, so bin 0 holds all 4 at a share of 1.
        JMeterCsvResultsProcessor.main(new String[] {"-f", input.getPath(),
                "-bin_start", "0", "-bin_size", "100", "-bin_count", "4"});

        List<String[]> rows = readRows(new File(temp.getRoot(), "bins_stats.csv"));
        assertEquals("Total", rows.get(2)[2]);
        List<String> text = new ArrayList<String>();
        for (String[] row : rows.subList(3, rows.size())) {
            text.add(Arrays.toString(row));
        }
        assertEquals(Arrays.asList("[page]", "[Elapsed Time Histogram]", "[]", "[Bin, Frequency, Cumulative %]",
                "[0, 0, 0]", "[100, 1, 0.25]", "[200, 1, 0.5]", "[300, 1, 0.75]", "[Over, 1]", "[]",
                "[Latency Histogram]", "[]", "[Bin, Frequency, Cumulative %]",
                "[0, 4, 1]", "[100, 0, 1]", "[200, 0, 1]", "[300, 0, 1]", "[Over, 0]"), text);
    }

    @Test
    public void parserFailsOnMissingFilesAndBadRows() throws Exception {
        ProcessorOptions options = new ProcessorOptions();
        File missing = new File(temp.getRoot(), "missing.csv");
        options.setFilename(missing.getPath());
        try {
            // The missing file is reported from parse, whether the parser comes from the factory's
            // default or is built directly.
            CsvParserFactory.getParser(options.getParserType()).parse(options);
            fail();
        } catch (CsvParserException e) {
            assertEquals("File " + missing.getPath() + " was not found.", e.getMessage());
        }
        // With no header line, "fast" sits in the elapsed column and fails Long.parseLong.
        options.setFilename(write("bad.csv", "1000000,fast,page,200,OK,g 1-1,text,true,1,1,1,1").getPath());
        try {
            new JMeterCsvResultsParser().parse(options);
            fail();
        } catch (CsvParserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid number in row [1000000, fast, page"));
        }
        options.setFilename(write("short.csv", "1000000,10,page").getPath());
        try {
            new JMeterCsvResultsParser().parse(options);
            fail();
        } catch (CsvParserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing column in row"));
        }
    }

    /** Runs the program in its own JVM, as the jar would, and returns its exit code and output. */
    static String[] runJava(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), JMeterCsvResultsProcessor.class.getName()));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout, and output is read to the end before waitFor so the child
        // cannot stall on a full pipe.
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
    public void usageAndMistakes() throws Exception {
        String usage = "usage: java -jar JMeterCsvResultsParser.jar";
        String[] help = runJava("-?");
        assertEquals("0", help[0]);
        // Both -? and no arguments print usage and exit with status 0.
        assertTrue(help[1], help[1].contains(usage) && help[1].contains("-bin_count"));
        String[] none = runJava();
        assertEquals("0", none[0]);
        assertTrue(none[1].contains(usage));
        // A .txt name prints the extension message and then the usage; its exit status is not
        // checked.
        String[] wrongName = runJava("-f", write("results.txt", HEADER).getPath());
        assertTrue(wrongName[1].contains("Please provide a file name with .csv or .jtl extension."));
        assertTrue(wrongName[1].contains(usage));
        File missing = new File(temp.getRoot(), "missing.csv");
        String[] notFound = runJava("-f", missing.getPath());
        // A missing .csv exits with status 1 after printing the parse error.
        assertEquals("1", notFound[0]);
        assertTrue(notFound[1], notFound[1].contains("Error parsing file [" + missing.getPath() + "]: File "
                + missing.getPath() + " was not found."));
    }
}
