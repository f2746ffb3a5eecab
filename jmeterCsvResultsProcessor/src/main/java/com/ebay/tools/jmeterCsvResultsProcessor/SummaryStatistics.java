/*
 * Aggregates parsed samples for one label and renders them as a CSV row, a metrics map and
 * histogram rows. add is called once per sample. Every sample counts toward the total and its
 * response-message tally, but only successful ones feed the elapsed and latency lists, the
 * optional histograms and the byte and thread sums. getCsvData and getMetricsData build
 * SampleStatistics over those lists on demand, and their throughput depends on the start and end
 * timestamps having been set beforehand.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryStatistics {
	protected String id = "";
	protected long startTimeStamp = 0;
	protected long endTimeStamp = 0;
	protected List<Long> elapsedTimes = new ArrayList<Long>();
	protected List<Long> latencyTimes = new ArrayList<Long>();
	/**
	 * These stay null unless the four-argument constructor is used; add and getHistogramOutput
	 * skip them when null.
	 */
	protected Histogram elapsedTimesHistogram = null;
	protected Histogram latencyHistogram = null;
	/**
	 * Rounds to a whole number, e.g. an average of 12.6 prints as 13.
	 */
	NumberFormat format = new DecimalFormat("###");
	protected long bytesSum = 0;
	protected long grpThreadsSum = 0;
	protected long allThreadsSum = 0;
	protected long sampleCount = 0;
	protected long errorCount = 0;
	/**
	 * Counts samples per response message text, failed or not.
	 */
	protected Map<String, Long> responseMessageMap = new HashMap<String, Long>();
	/**
	 * Keeps at most two decimals, e.g. 8 successes over 3 seconds prints 2.67.
	 */
	NumberFormat numberFormat = new DecimalFormat("###.##");
	
	
	public SummaryStatistics() {
	}
	
	public SummaryStatistics(String id) {
		this.id = id;
	}
	
	public SummaryStatistics(String id, int histogram_bin_start, int histogram_bin_size, int histogram_bin_count ) {
		this.id = id;
		
		this.elapsedTimesHistogram = new Histogram(histogram_bin_start, histogram_bin_size, histogram_bin_count);
		this.latencyHistogram = new Histogram(histogram_bin_start, histogram_bin_size, histogram_bin_count);
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public long getStartTimeStamp() {
		return this.startTimeStamp;
	}
	
	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}
	
	public long getEndTimeStamp() {
		return this.endTimeStamp;
	}
	
	public void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}
	
	protected void add(Sample sample) throws CsvParserException {
		this.sampleCount += 1;
		// A failed sample adds nothing to the timings or sums, so those averages describe
		// successful samples only.
		if ( ! sample.getSuccess() ) {
			this.errorCount += 1;
		}
		else {
			long time = sample.getElapsed();
			elapsedTimes.add(time);
			if ( this.elapsedTimesHistogram != null )
					this.elapsedTimesHistogram.add(time);
			time = sample.getLatency();
			latencyTimes.add(time);
			if ( this.latencyHistogram != null )
				this.latencyHistogram.add(time);
			this.bytesSum += sample.getBytes();
			this.grpThreadsSum += sample.getGrpThreads();
			this.allThreadsSum += sample.getAllThreads();
		}
		
		String responseMessage = sample.getResponseMessage();
		Long responseMessageCount = null;
		// The first occurrence of a message stores 1; each later one replaces the stored count
		// with count plus 1.
		if ( this.responseMessageMap.containsKey(responseMessage) ) {
			responseMessageCount = this.responseMessageMap.get(responseMessage);
			responseMessageCount = responseMessageCount + 1L;
		}
		else
			responseMessageCount = 1L;
		this.responseMessageMap.put(responseMessage, responseMessageCount);
	}

	public List<String[]> getHistogramOutput() {
		List<String[]> csvOutput = new ArrayList<String[]>();
		
		List<String> output = new ArrayList<String>();
		output.add("Elapsed Time Histogram"); 
		csvOutput.add(output.toArray(new String[output.size()]));
		// Without histograms each section is just its title row; with them, a blank row separates
		// the title from the histogram's own rows.
		if ( this.elapsedTimesHistogram != null ) {
			addBlankLine(csvOutput);
			csvOutput.addAll(this.elapsedTimesHistogram.getCsvOutput());
		}
		// This blank row always separates the elapsed section from the latency section.
		addBlankLine(csvOutput);
		
		output = new ArrayList<String>();
		output.add("Latency Histogram"); 
		csvOutput.add(output.toArray(new String[output.size()]));
		if ( this.latencyHistogram != null ){
			addBlankLine(csvOutput);
			csvOutput.addAll(this.latencyHistogram.getCsvOutput());
		}
		
		return csvOutput;
	}
	
	/**
	 * The order and number of these 24 headers must match the values getCsvData emits, column for
	 * column.
	 */
	public static String[] getCsvHeaders() {
		List<String> output = new ArrayList<String>();
		
		output.add("startTimeStamp");
		output.add("endTimeStamp");
		output.add("label");
		output.add("durationInSecs");
		output.add("total responses");
		output.add("errors");
		output.add("throughput");
		output.add("bytes");
		output.add("grpThreads");
		output.add("allThreads");
		
		// latencies
		output.add("latency min");
		output.add("latency max");
		output.add("latency avg");
		output.add("latency stdDev");
		output.add("latency median");
		output.add("latency 90th");
		output.add("latency 95th");
		
		// elapsed
		output.add("elapsed min");
		output.add("elapsed max");
		output.add("elapsed avg");
		output.add("elapsed stdDev");
		output.add("elapsed median");
		output.add("elapsed 90th");
		output.add("elapsed 95th");

		
		return output.toArray(new String[output.size()]);
	}

	public String[] getCsvData() {
		List<String> output = new ArrayList<String>();
		
		
		output.add(Long.toString(this.startTimeStamp));
		output.add(Long.toString(this.endTimeStamp));
		output.add(this.id);
		
		long durationInSecs = 0;
		double throughput = 0;
		// Integer division truncates: timestamps 2500 apart give 2 seconds, and with 10 samples
		// and 2 errors the throughput is 8/2 = 4; a span under 1000 leaves throughput at 0.
		durationInSecs =  (this.endTimeStamp - this.startTimeStamp)/1000;
		long successCount = this.sampleCount - this.errorCount;
		if ( durationInSecs > 0 ) {
			throughput =  (double) successCount/durationInSecs;
		}
		output.add(Long.toString(durationInSecs));
		output.add(Long.toString(this.sampleCount));
		output.add(Long.toString(this.errorCount));
		output.add(numberFormat.format(throughput));
		
		long bytes = 0;
		long grpThreads = 0;
		long allThreads = 0;
		// The sums come from successful samples only, so they are averaged over those.
		if ( successCount > 0 ) {
			bytes = this.bytesSum/successCount;
			grpThreads = this.grpThreadsSum/successCount;
			allThreads = this.allThreadsSum/successCount;
		}
		
		output.add(Long.toString(bytes));
		output.add(Long.toString(grpThreads));
		output.add(Long.toString(allThreads));
		
		// latencies
		SampleStatistics sampleStats = new SampleStatistics(this.latencyTimes);
		output.add(Long.toString(sampleStats.getMin()));
		output.add(Long.toString(sampleStats.getMax()));
		output.add(format.format(sampleStats.getAverage()));
		output.add(format.format(sampleStats.getStandardDeviation()));
		output.add(format.format(sampleStats.getPercentile(50)));
		output.add(format.format(sampleStats.getPercentile(90)));
		output.add(format.format(sampleStats.getPercentile(95)));
		
		// elapsed
		sampleStats.set(this.elapsedTimes);
		output.add(Long.toString(sampleStats.getMin()));
		output.add(Long.toString(sampleStats.getMax()));
		output.add(format.format(sampleStats.getAverage()));
		output.add(format.format(sampleStats.getStandardDeviation()));
		output.add(format.format(sampleStats.getPercentile(50)));
		output.add(format.format(sampleStats.getPercentile(90)));
		output.add(format.format(sampleStats.getPercentile(95)));
		
		return output.toArray(new String[output.size()]);
	}
	
	public Map<String,String> getMetricsData() {
		Map<String,String> metricsData= new HashMap<String,String>();
		
		metricsData.put("label", this.id);
		metricsData.put("totalResponses", Long.toString(this.sampleCount));
		
		long successCount = this.sampleCount - this.errorCount;
		long allThreads = 0;
		// The thread sum covers successful samples only, so it is averaged over successCount, with
		// integer division.
		if ( successCount > 0 ) {
			allThreads = this.allThreadsSum/successCount;
		}
		metricsData.put("allThreads", Long.toString(allThreads));
		
		double throughput = 0;
		// Same truncated-seconds rule as getCsvData.
		long durationInSecs = (this.endTimeStamp - this.startTimeStamp)/1000;
		if ( durationInSecs > 0 ) {
			throughput =  (double) successCount/durationInSecs;
		}
		metricsData.put("throughput", numberFormat.format(throughput));
		metricsData.put("errorCount", Long.toString(this.errorCount));
		metricsData.put("successCount", Long.toString(successCount));

		double successPercentage = 0;
		// Guards against dividing by zero when no samples were added, leaving the percentage at 0.
		if ( this.sampleCount > 0 ) {
			successPercentage = (double) successCount / this.sampleCount;
		}
		// The % pattern multiplies by 100, so 8 of 10 successes prints 80% and 7 of 8 prints
		// 87.5%.
		DecimalFormat percentFormat = new DecimalFormat("#.#%");
		metricsData.put("successPercentage", percentFormat.format(successPercentage));
		
		// elapsed
		SampleStatistics sampleStats = new SampleStatistics(this.elapsedTimes);
		metricsData.put("elapsedMin", Long.toString(sampleStats.getMin()));
		metricsData.put("elapsedMax", Long.toString(sampleStats.getMax()));
		metricsData.put("elapsedAvg", format.format( sampleStats.getAverage() ));
		metricsData.put("elapsedStdDev", format.format(sampleStats.getStandardDeviation()));
		metricsData.put("elapsed90th", format.format(sampleStats.getPercentile(90)));
		return metricsData;
	}


	/**
	 * Appends a one-cell row holding an empty string.
	 */
	private void addBlankLine(List<String[]> csvOutput) {
		List<String> output = new ArrayList<String>();
		output.add("");
		csvOutput.add(output.toArray(new String[output.size()]));
	}

	
}
