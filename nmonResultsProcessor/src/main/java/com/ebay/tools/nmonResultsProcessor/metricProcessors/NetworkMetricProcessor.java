/*
 * Turns each NET line from an nmon loader into three per-host network totals and records them in
 * the shared summary. Each load event first reads the AAA lines for host name and platform, then
 * indexes the NET header; until that header exists, every line is ignored. For a NET line, columns
 * from index 2 up to the header's count of distinct names are summed. A column whose header name
 * contains "read" with at least one character on each side goes to the read total; any other
 * column, or one with no header name, goes to the write total. Both totals and their sum are then
 * recorded at the line's timestamp.
 */
package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import com.ebay.tools.nmonResultsProcessor.ProcessorOptions;
import com.ebay.tools.nmonResultsProcessor.summary.MetricID;

import java.text.ParseException;
import java.util.Date;
import java.util.Set;

public class NetworkMetricProcessor extends NmonMetricProcessor {
	
	private final String TOTAL_READS_METRIC = "Total Reads KB/sec";
	private final String TOTAL_WRITES_METRIC = "Total Writes KB/sec";
	private final String TOTAL_READ_WRITES_METRIC = "_Total Read+Writes KB/sec";

	public NetworkMetricProcessor(ProcessorOptions processorOptions) {
		super(processorOptions);

	}

	@Override
	public void onDataLoad(LoadEventData e) {

		String line = e.getEventData();

		String[] cols = line.split(",");

		NmonDataLoader source = e.getEventSource();

		parsePlatformConfiguration(source);
		
		// Only the first call that finds the NET header indexes it. Later calls return at once.
		storeColumnNames(source, "NET");
		
		Set<String> colNames = getColumnNames("NET");
		
		if (colNames == null) {
			return;
		}

		if (cols[0].equals("NET")) {
			try {
				Date timestamp = getFormatter().parse(cols[1]);
				double netReadTotal = 0;
				double netWriteTotal = 0;

				// Skip T1 column
				for (int i = 2; i < colNames.size(); i++) {

					double theVal = Double.parseDouble(cols[i]);
					
					String colName = getColumnKey("NET", i);
					
					// The match is case-sensitive and must cover the whole name, e.g.
					// "eth0-read-KB/s" counts as a read and "eth0-write-KB/s" as a write.
					if (colName != null && colName.matches(".+read.+")) {
						netReadTotal += theVal;
					} else {
						netWriteTotal += theVal;
					}
				}
				
				MetricID metricReadTotal = new MetricID(getHostName(), "NET", TOTAL_READS_METRIC);
				addMetricToSummary(metricReadTotal, timestamp, netReadTotal);
				
				MetricID metricWriteTotal = new MetricID(getHostName(), "NET", TOTAL_WRITES_METRIC);
				addMetricToSummary(metricWriteTotal, timestamp, netWriteTotal);
				
				MetricID metricReadWriteTotal = new MetricID(getHostName(), "NET", TOTAL_READ_WRITES_METRIC);
				addMetricToSummary(metricReadWriteTotal, timestamp, netReadTotal + netWriteTotal);
				
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
	}

	

}
