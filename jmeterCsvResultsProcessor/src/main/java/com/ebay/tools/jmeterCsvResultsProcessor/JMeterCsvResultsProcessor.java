/*
 * Command-line entry point that turns options into one ProcessorOptions, resolves the input as a
 * single file or a list file, and runs a fresh parser on each input in turn. The same options
 * object is reused for every file, with only the filename changed between runs. The process ends
 * with status 0 after printing usage, and with status 1 on the first list or parse failure. Files
 * after a failure are not processed.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.htmlparser.Parser;

/**
 * Main class used to launch the JMeter CSV Output Parser.
 * See JMeterCsvResultsParser.parse for the implementation.
 * 
 *
 */
public class JMeterCsvResultsProcessor {

	Parser htmlParser = null;
	
	/**
	 * Gets a parser from the factory, which returns a new instance per call, so nothing
	 * accumulated for one file reaches the next.
	 */
	public void parse(ProcessorOptions processorOptions) throws Exception{
		CSVParser csvParser = CsvParserFactory.getParser(processorOptions.getParserType());
		csvParser.parse(processorOptions);
	}
	
	public static void main(String[] args) {
		boolean filenameIsList = false;
		String filename = "";
		Options options = new Options();
		Option t0ParserOpt = new Option("t0", true, "Specifies a time offset, in seconds, to start analyzing results (e.g. due to warmup)");
		Option t1ParserOpt = new Option("t1", true, "Specifies a time offset, in seconds, to use as the ending time for analyzing results (e.g. due to cool down)");
		Option filenameOpt = new Option("f", true, "name of file that contains JMeter results to be processed");
		Option filenameListOpt = new Option("F", true, "name of file that contains list of JMeter result files to be processed");
		Option separatorParserOpt = new Option("s", true, "The separator character to use for parsing the result file (default = ','");
		Option quotecharParserOpt = new Option("q", true, "The quote character to use for parsing the result file (default = '\"'");
		Option binStartParserOpt = new Option("bin_start", true, "The value to use for the first bin in the histogram that is to be included in the report.");
		Option binSizeParserOpt = new Option("bin_size", true, "The size of each bin in the histogram that is to be included in the report.");
		Option binCountParserOpt = new Option("bin_count", true, "The number of bins for the histogram that is to be included in the report.");
		Option formatParserOpt = new Option("format", true, "Specifies the output format ('csv', 'json') (default = 'csv')");
		Option showHelp = new Option("?", false, "show help");
		options.addOption(binStartParserOpt);
		options.addOption(binSizeParserOpt);
		options.addOption(binCountParserOpt);
		options.addOption(t0ParserOpt);
		options.addOption(t1ParserOpt);
		options.addOption(filenameOpt);
		options.addOption(filenameListOpt);
		options.addOption(separatorParserOpt);
		options.addOption(quotecharParserOpt);
		options.addOption(formatParserOpt);
		options.addOption(showHelp);
		
		ProcessorOptions processorOptions = new ProcessorOptions();
		CommandLineParser parser = new GnuParser();
		  
		try {
			// Each option is read only if present, so unset values keep whatever ProcessorOptions
			// starts with.
			CommandLine line = parser.parse(options, args);
			
			if(line.hasOption(showHelp.getOpt())){
				printUsageAndExit(options);
			}
			
			if(line.hasOption(filenameOpt.getOpt())){
				filename = line.getOptionValue(filenameOpt.getOpt());
			}
			// Read after -f, so when both are given the list file wins.
			if(line.hasOption(filenameListOpt.getOpt())){
				filenameIsList = true;
				filename = line.getOptionValue(filenameListOpt.getOpt());
			}
			if(line.hasOption(separatorParserOpt.getOpt())){
				// Only the first character of the value is used, so -s ";" and -s ";x" both give a
				// semicolon.
				processorOptions.setSeparator(line.getOptionValue(separatorParserOpt.getOpt()).charAt(0));
			}
			if(line.hasOption(quotecharParserOpt.getOpt())){
				processorOptions.setQuotechar(line.getOptionValue(quotecharParserOpt.getOpt()).charAt(0));
			}
			if(line.hasOption(binStartParserOpt.getOpt())){
				processorOptions.setHistogramBinStart(Integer.valueOf(line.getOptionValue(binStartParserOpt.getOpt())));
			}
			if(line.hasOption(binSizeParserOpt.getOpt())){
				processorOptions.setHistogramBinSize(Integer.valueOf(line.getOptionValue(binSizeParserOpt.getOpt())));
			}
			if(line.hasOption(binCountParserOpt.getOpt())){
				processorOptions.setHistogramBinCount(Integer.valueOf(line.getOptionValue(binCountParserOpt.getOpt())));
			}
			if(line.hasOption(t0ParserOpt.getOpt())){
				// t0 and t1 are whole seconds; the parser scales them to milliseconds.
				processorOptions.setT0(Integer.valueOf(line.getOptionValue(t0ParserOpt.getOpt())));
			}
			if(line.hasOption(t1ParserOpt.getOpt())){
				processorOptions.setT1(Integer.valueOf(line.getOptionValue(t1ParserOpt.getOpt())));
			}
			if(line.hasOption(formatParserOpt.getOpt())){
				processorOptions.setFormat(line.getOptionValue(formatParserOpt.getOpt()));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		if(filename.isEmpty()){
			printUsageAndExit(options);
		}		
		
		List<String> inputFilenames = null;
		if(filenameIsList){
			try {
				inputFilenames = parseListOfFilenames(filename);
			} catch (IOException e) {
				System.out.println("\nAn error was encountered attempting to parse file [" + filename + "]: " + e.getMessage());
				Exit(1);
			}
		} else {
			inputFilenames = new ArrayList<String>();
			inputFilenames.add(filename);
		}
		
		// Files run in list order. A name without a .csv or .jtl extension prints usage and ends
		// the run with status 0, after the earlier files have already been written.
		for(String inputFilename : inputFilenames){
			JMeterCsvResultsProcessor processor = null;		
		
			if(!FilenameUtils.isExtension(inputFilename, "csv") && !FilenameUtils.isExtension(inputFilename, "jtl")){
				System.out.println("\nPlease provide a file name with .csv or .jtl extension.");
				printUsageAndExit(options);
			} else {
				try {
			    	processor = new JMeterCsvResultsProcessor();
					processorOptions.setFilename(inputFilename);
					processor.parse(processorOptions);
				} catch (Exception e) {
					System.out.println("\nError parsing file [" + inputFilename + "]: " + e.getMessage());
					Exit(1);
				}
			}	
		}
	}
	
    /**
     * Reads one filename per line; empty lines are skipped, but lines holding only spaces are kept
     * as names.
     */
    private static List<String> parseListOfFilenames(String listOfFilenames) throws IOException{
    	List<String> filenames = new ArrayList<String>();
    	BufferedReader reader = new BufferedReader(new FileReader(listOfFilenames));
    	
    	String lineIn = reader.readLine();
    	while(lineIn != null){
    		if(!lineIn.isEmpty()){
    			filenames.add(lineIn);
    		}
            lineIn = reader.readLine();
    	}
    	
    	reader.close();
    	
    	return filenames;
    }
	
	/**
	 * Exits with status 0 whether usage was asked for or shown because the input was unusable.
	 */
	private static void printUsageAndExit(Options options){
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp( "java -jar JMeterCsvResultsParser.jar", options );
		Exit(0);
	}
	
	private static void Exit(int status){
		System.exit(status);
	}
	

}
