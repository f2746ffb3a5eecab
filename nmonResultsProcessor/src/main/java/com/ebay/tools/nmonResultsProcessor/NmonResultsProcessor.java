/*
 * Command-line front end that summarises an nmon file. main maps the options onto a
 * ProcessorOptions, and parse connects a file loader to a NetworkMetricProcessor, which receives
 * each loaded line as an observer, then writes the processor's summary. The observer must be
 * registered before the loader runs, and the loader is closed even when loading throws. Usage is
 * printed with exit status 0 for -? or when no file is named. An IOException from parsing prints a
 * message and exits with status 1.
 */
package com.ebay.tools.nmonResultsProcessor;

import au.com.bytecode.opencsv.CSVWriter;

import com.ebay.tools.nmonResultsProcessor.metricProcessors.NetworkMetricProcessor;
import com.ebay.tools.nmonResultsProcessor.metricProcessors.NmonDataLoader;
import com.ebay.tools.nmonResultsProcessor.metricProcessors.NmonFileDataLoader;
import com.ebay.tools.nmonResultsProcessor.summary.MetricSummary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.json.simple.JSONValue;

/**
 * Main class used to summarise an nmon file. The summary goes to <name>_stats.csv beside the
 * input, and with -format json also to <name>_stats.json.
 */
public class NmonResultsProcessor {

	public void parse(ProcessorOptions processorOptions) throws IOException {
		// The loader opens the file in its constructor, so a missing file throws
		// FileNotFoundException here, before anything is registered.
		NmonDataLoader loader = new NmonFileDataLoader(new File(processorOptions.getFilename()));
		NetworkMetricProcessor processor = new NetworkMetricProcessor(processorOptions);
		loader.addDataObserver(processor);
		try {
			loader.run();
		} finally {
			loader.close();
		}
		// The summary is read only after the whole file has gone through the processor.
		writeSummary(processorOptions, processor.getTestSummary());
	}

	protected void writeSummary(ProcessorOptions processorOptions, MetricSummary summary) throws IOException {
		String filename = processorOptions.getFilename();
		// For example, /data/myhost.nmon becomes /data/myhost_stats, to which .csv or .json is
		// added.
		String outputBase = FilenameUtils.getFullPath(filename) + FilenameUtils.getBaseName(filename) + "_stats";

		CSVWriter csvWriter = new CSVWriter(new FileWriter(outputBase + ".csv"));
		csvWriter.writeNext(MetricSummary.getCsvHeaders());
		// One row per metric goes under the header row; a file with no metrics gets only the
		// header.
		csvWriter.writeAll(summary.getCsvData());
		csvWriter.close();

		// The format is compared ignoring case, so json and JSON both add the JSON file; any other
		// value writes only the CSV.
		if (processorOptions.getFormat().equalsIgnoreCase(ProcessorOptions.FORMAT_JSON)) {
			FileWriter jsonFile = new FileWriter(outputBase + ".json");
			jsonFile.write(JSONValue.toJSONString(summary.getMetricsData()));
			jsonFile.close();
		}
	}

	public static void main(String[] args) {
		Options options = new Options();
		Option filenameOpt = new Option("f", true, "name of the nmon file to be processed");
		Option t0ParserOpt = new Option("t0", true, "Specifies a time offset, in seconds, to start analyzing results (e.g. due to warmup)");
		Option t1ParserOpt = new Option("t1", true, "Specifies a time offset, in seconds, to use as the ending time for analyzing results (e.g. due to cool down)");
		Option formatParserOpt = new Option("format", true, "Specifies the output format ('csv', 'json') (default = 'csv')");
		Option showHelp = new Option("?", false, "show help");
		options.addOption(filenameOpt);
		options.addOption(t0ParserOpt);
		options.addOption(t1ParserOpt);
		options.addOption(formatParserOpt);
		options.addOption(showHelp);

		ProcessorOptions processorOptions = new ProcessorOptions();
		CommandLineParser parser = new GnuParser();

		try {
			CommandLine line = parser.parse(options, args);

			if (line.hasOption(showHelp.getOpt())) {
				printUsageAndExit(options);
			}
			if (line.hasOption(filenameOpt.getOpt())) {
				processorOptions.setFilename(line.getOptionValue(filenameOpt.getOpt()));
			}
			if (line.hasOption(t0ParserOpt.getOpt())) {
				processorOptions.setT0(Integer.valueOf(line.getOptionValue(t0ParserOpt.getOpt())));
			}
			if (line.hasOption(t1ParserOpt.getOpt())) {
				processorOptions.setT1(Integer.valueOf(line.getOptionValue(t1ParserOpt.getOpt())));
			}
			if (line.hasOption(formatParserOpt.getOpt())) {
				processorOptions.setFormat(line.getOptionValue(formatParserOpt.getOpt()));
			}
		} catch (ParseException e1) {
			// A parse error is only printed, and the run continues with whatever options were
			// already set. It reaches the usage check below when no file name was read.
			e1.printStackTrace();
		}

		// A run with options but no -f, such as -t0 5 alone, ends here.
		if (processorOptions.getFilename().isEmpty()) {
			printUsageAndExit(options);
		}

		try {
			new NmonResultsProcessor().parse(processorOptions);
		} catch (IOException e) {
			System.out.println("\nError parsing file [" + processorOptions.getFilename() + "]: " + e.getMessage());
			System.exit(1);
		}
	}

	private static void printUsageAndExit(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("java -jar NmonResultsProcessor.jar", options);
		// Exits with status 0 both for -? and for a missing file name.
		System.exit(0);
	}
}
