/*
 * Reads a JMeter results CSV and any numbered continuation files beside it, groups rows by sample
 * label, and writes per-label and Total statistics over a chosen time window. parse runs three
 * steps in a fixed order, and they share the instance fields. parseInputFiles fills samplesMap and
 * statisticsMap and sets csvPath. processSamples sets each label's window and feeds in-window
 * samples to that label's statistics and to the Total. writeSummary writes a _stats.csv and, for
 * the json format, a _stats.json next to the input. Rows from setUp and tearDown thread groups are
 * dropped before grouping.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONValue;

/**
 * Parses the CSV results file created by JMeter and calculates summary statistics per sample label across the specified duration
 * 
 *
 */
public class JMeterCsvResultsParser extends CSVParser {
	/**
	 * Value of t0 or t1 that means no offset was given; t0 then counts as 0, and the window ends
	 * at the label's last sample.
	 */
	public static final int NO_TIME_OFFSET_SPECIFIED = -1;
	public static final String FORMAT_DEFAULT = "csv";
	public static final String FORMAT_JSON = "json";
	
	ProcessorOptions processorOptions = null;
	protected String inputFilename = "";
	/**
	 * Directory of the file being read, ending in a separator, or "./"; the output files are
	 * written there too.
	 */
	protected String csvPath = null;
	/**
	 * Column layout for data rows; it starts as the default layout until a header row replaces it.
	 */
	protected SampleHeader sampleHeader = new SampleHeader();
	/**
	 * Rows per label in read order; statisticsMap holds one entry under each same label key.
	 */
	protected Map<String, List<Sample>> samplesMap = new HashMap<String, List<Sample>>(); 
	/**
	 * Window bounds in milliseconds of the label processed last; each label's own bounds are
	 * stored in its statistics.
	 */
	protected Long startTimeStamp = null; 
	protected Long endTimeStamp = null;
	protected SummaryStatistics overallSummaryStatistics = new SummaryStatistics("Total");
	protected Map<String, SummaryStatistics> statisticsMap = new HashMap<String, SummaryStatistics>();
	
	@Override
	public void parse(ProcessorOptions processorOptions) throws CsvParserException {
		this.processorOptions = processorOptions;
		this.inputFilename = processorOptions.getFilename();
		parseInputFiles();
		processSamples();
		writeSummary();
	}
	
	/**
	 * Reads the named file, then keeps reading continuation files in the same directory until the
	 * next expected name does not exist. A missing first file fails with CsvParserException, but a
	 * missing continuation just ends the loop.
	 */
	protected void parseInputFiles() throws CsvParserException {		
		boolean finished = false;
		String filename = inputFilename;
		
		while(!finished){
			CSVReader reader = null;
			try {
				reader = new CSVReader(new FileReader(filename), processorOptions.getSeparator(), processorOptions.getQuotechar());
				csvPath = FilenameUtils.getFullPath(filename);
				if(StringUtils.isEmpty(csvPath)){
					csvPath = "./";
				}
		
			 	String[] csvInput = reader.readNext();
	            while (csvInput != null) {
	            	parseInput(csvInput);
	            	csvInput = reader.readNext();
	            }
	            
	            reader.close();
			} catch (FileNotFoundException ex) {
				throw new CsvParserException("File " + filename + " was not found.");
			} catch (IOException ex) {
				throw new CsvParserException("Exception encountered while reading file " + filename, ex);
			} finally {
				// Closes the reader on the exception paths too, where the close above was skipped.
				IOUtils.closeQuietly(reader);
			}
			
			// Check for another file JMeter might have written, e.g. foo.csv.1
			// If so, parse that file also
			String ext = FilenameUtils.getExtension(filename);
			// Next name: run.csv.1 gives extension 1 and base name run.csv, so run.csv.2 follows;
			// run.csv or run.jtl gives run.csv.1.
			if(StringUtils.isNumeric(ext)){
				int offset = Integer.parseInt(ext) + 1;
				filename = csvPath + FilenameUtils.getBaseName(filename) + "." + Integer.toString(offset);
			} else {
				filename = csvPath + FilenameUtils.getBaseName(filename) + "." + FORMAT_DEFAULT + ".1";
			}
			
			File file = new File(filename);
			if(!file.exists()){
				finished = true;
			}
		}
	}
	
	/**
	 * A row whose first field is all letters is taken as a header. It replaces the column layout
	 * for all later rows, including rows in continuation files; every other row becomes a sample.
	 */
	private void parseInput(String[] csvInput) throws CsvParserException {
		if(StringUtils.isAlpha(csvInput[0])){
			// assume this is the header line
			sampleHeader = new SampleHeader(csvInput);
		} else {
			// create a new sample for this input line and add it to the list of samples
			Sample sample = new Sample(csvInput, sampleHeader);
			if(!isSetupOrTeardownSample(sample)){
				String key;
				List<Sample> samples = samplesMap.get(sample.getLabel());
				// A label's first sample creates both its row list and its statistics, keeping the
				// two maps' keys in step. The statistics get a histogram only when a positive bin
				// count was set.
				if(samples == null){
					samples = new ArrayList<Sample>();
					key = sample.getLabel();
					samplesMap.put(key, samples);
					
					// if first time through for this label, create a new statistics and add to statistics map
					SummaryStatistics statistics = new SummaryStatistics();
					if(processorOptions.getHistogramBinCount() > 0){
						statistics = new SummaryStatistics(key, processorOptions.getHistogramBinStart(), processorOptions.getHistogramBinSize(), processorOptions.getHistogramBinCount());
					}
					statistics.setId(key);
					statisticsMap.put(key, statistics);
				}
				samples.add(sample);
			}
		}
	}
	
	private boolean isSetupOrTeardownSample(Sample sample){
		// Skip sample if it's from a setUp Thread Group or tearDown Thread Group
		String threadName = sample.getThreadName();
		// The match is a case-sensitive prefix, so any thread name beginning with either group
		// name is excluded.
		if(threadName.startsWith("setUp Thread Group") || threadName.startsWith("tearDown Thread Group")){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Builds each label's window in milliseconds from its own first row, scaling the second-based
	 * offsets by 1000. With a first timestamp of 1000000, t0 60 and t1 300, the window runs from
	 * 1060000 to 1060000 + 240000 = 1300000, both ends inclusive. With no t1, the window ends at
	 * the label's last row in file order.
	 */
	protected void processSamples() throws CsvParserException {
        Set<String> keys = samplesMap.keySet();       
        boolean firstLabel = true;
        // HashMap order, so labels are visited in no fixed order; the firstLabel flag lets
        // whichever label comes first seed the Total bounds.
        for(String key : keys){
        	List<Sample> samples = samplesMap.get(key);
        	SummaryStatistics statistics = statisticsMap.get(key);
        	
        	if(!samples.isEmpty()){
        		long t0 = processorOptions.getT0();
        		if(t0 == NO_TIME_OFFSET_SPECIFIED){
        			t0 = 0;
        		}
				startTimeStamp = samples.get(0).getTimeStamp() + (t0*1000);
				
				if(processorOptions.getT1() == NO_TIME_OFFSET_SPECIFIED){
					endTimeStamp = samples.get(samples.size()-1).getTimeStamp();
				} else {
					long timeOffset = processorOptions.getT1() - t0;
					endTimeStamp = startTimeStamp + (timeOffset*1000);
				}
				
				// The Total row spans from the earliest window start to the latest window end.
				if(firstLabel || startTimeStamp < overallSummaryStatistics.getStartTimeStamp()){
					overallSummaryStatistics.setStartTimeStamp(startTimeStamp);
				}
				if(firstLabel || endTimeStamp > overallSummaryStatistics.getEndTimeStamp()){
					overallSummaryStatistics.setEndTimeStamp(endTimeStamp);
				}
				firstLabel = false;
				
				statistics.setStartTimeStamp(startTimeStamp);
				statistics.setEndTimeStamp(endTimeStamp);
				
				
				// Skips each sample past the window, so rows out of timestamp order still count.
				for(Sample sample : samples){
					long sampleTimeStamp = sample.getTimeStamp();
					if(sampleTimeStamp > endTimeStamp){
						continue;
					} else if(sampleTimeStamp >= startTimeStamp){
						// Every in-window sample is counted twice: once for its label and once for
						// the Total.
						statistics.add(sample);
						overallSummaryStatistics.add(sample);
					}
				}
        	}				
        }
	}

	
	/**
	 * Writes results next to the input, named from the first input file: results/run.csv gives
	 * results/run_stats.csv and, for the json format, results/run_stats.json. An output file that
	 * cannot be created or closed fails with CsvParserException.
	 */
	protected void writeSummary() throws CsvParserException {
        Collection<SummaryStatistics> collectionOfStatistics = statisticsMap.values();
        String outputFilename = csvPath + FilenameUtils.getBaseName(inputFilename) + "_stats.csv";
        
        CSVWriter csvWriter = null;
		try {
			csvWriter = new CSVWriter(new FileWriter(outputFilename));
		} catch (IOException ex) {
			throw new CsvParserException("Exception creating output file " + outputFilename, ex);
		}
        // Header row first, then one row per label in HashMap order, then the Total row. With a
        // histogram bin count, each label's histograms follow, after a row holding the label.
        csvWriter.writeNext(SummaryStatistics.getCsvHeaders());
        for(SummaryStatistics statistics : collectionOfStatistics){
        	if(statistics != null){
        		csvWriter.writeNext(statistics.getCsvData());
        	}
        }
        csvWriter.writeNext(overallSummaryStatistics.getCsvData());
        if(processorOptions.getHistogramBinCount() > 0){
        	for(SummaryStatistics statistics : collectionOfStatistics){
        		if(statistics != null){
        			csvWriter.writeNext(new String[]{statistics.getId()});
        			csvWriter.writeAll(statistics.getHistogramOutput());
        		}
        	}
        }
        try {
			csvWriter.close();
		} catch (IOException ex) {
			throw new CsvParserException("Exception closing output file " + outputFilename, ex);
		}
        
        // The format is matched ignoring case; any value other than json gives the CSV only.
        if(processorOptions.getFormat().equalsIgnoreCase(FORMAT_JSON)){
            // write json file
            FileWriter jsonFile = null;
            try {
            	collectionOfStatistics = statisticsMap.values();
            	outputFilename = csvPath + FilenameUtils.getBaseName(inputFilename) + "_stats.json";
            	
            	jsonFile = new FileWriter(outputFilename);
            	
            	// The JSON holds one metrics map per label, in the same map order, without the
            	// Total entry.
            	List<Map<String, String>> metricsData = new LinkedList<Map<String, String>>();
            	// add individual entries
                for(SummaryStatistics statistics : collectionOfStatistics){
                	if(statistics != null){
                		metricsData.add(statistics.getMetricsData());
                	}
                }
                
                jsonFile.write(JSONValue.toJSONString(metricsData));
                jsonFile.flush();
                jsonFile.close();
            } catch (IOException ex) {
    			throw new CsvParserException("Exception writing json file " + outputFilename, ex);
    		} finally {
    			// Closes the writer if writing failed before the close above.
    			IOUtils.closeQuietly(jsonFile);
    		}
        }
	}
}
