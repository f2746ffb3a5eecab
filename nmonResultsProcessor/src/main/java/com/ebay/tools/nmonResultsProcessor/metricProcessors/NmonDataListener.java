/*
 * Receives each loaded nmon line through onDataLoad and exposes the resulting metric summary.
 */
package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import com.ebay.tools.nmonResultsProcessor.summary.MetricSummary;

public interface NmonDataListener {
	public void onDataLoad(LoadEventData loadEvent);
	public MetricSummary getTestSummary();

}
