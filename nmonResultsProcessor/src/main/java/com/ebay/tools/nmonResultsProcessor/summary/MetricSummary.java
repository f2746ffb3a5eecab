/*
 * Collects samples for many metric series, one SummaryValue per MetricID. Only samples inside a
 * window are kept, set from the first sample's time plus the t0 and t1 offsets in seconds. The
 * earliest and latest accepted sample times drive the test start, stop, duration and throughput.
 * Lookups of unknown series give NaN, and both exports list series in MetricID string order.
 */
package com.ebay.tools.nmonResultsProcessor.summary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetricSummary  {
	
	private static Logger logger = Logger.getLogger(MetricSummary.class.getName());

	/**
	 * Window bounds in epoch milliseconds; both stay null until the first sample, and the end
	 * stays null when t1 is 0, leaving the window open at the end.
	 */
	protected Long startTimeStamp = null;

	protected Long endTimeStamp = null;

	/**
	 * Offsets in seconds from the first sample; 0 means no bound, so the window starts at the
	 * first sample or has no end.
	 */
	long t0 = 0;

	long t1 = 0;

	/**
	 * Start at opposite extremes so the first accepted sample replaces both.
	 */
	private Long minSampleTime = Long.MAX_VALUE;

	private Long maxSampleTime = Long.MIN_VALUE;

	protected Hashtable<MetricID, SummaryValue> summaries = null;

	
	public MetricSummary() {
		super();
		this.summaries = new Hashtable<MetricID, SummaryValue>();
	}

	public long getT0() {
		return t0;
	}

	public void setT0(long t0) {
		this.t0 = t0;
	}

	public long getT1() {
		return t1;
	}

	public void setT1(long t1) {
		this.t1 = t1;
	}

	public void addSample(MetricID metricID, Date dateTime, Double value) {
		if (metricID == null || value == null) {
			logger.log(Level.SEVERE, "Error adding sample, metricID and value cannot be null");
		}

		long sampleTime = dateTime.getTime();

		if (startTimeStamp == null) {
			// The first sample fixes the window. E.g. first at 10:00:00 with t0=60 and t1=300
			// keeps 10:01:00 through 10:05:00. Both offsets count from the first sample.
			startTimeStamp = sampleTime + t0 * 1000;
			if (t1 > 0) {
                endTimeStamp = sampleTime + t1 * 1000;
            }
		}

		// Throw out measurements after end of sample range
		if (endTimeStamp != null && sampleTime > endTimeStamp) {
            return;
        }

		// Throw out measurements before start of sample range
		if (sampleTime >= startTimeStamp) {

			SummaryValue sv = summaries.get(metricID);

			if (sv == null) {
				sv = new SummaryValue(metricID);
				summaries.put(metricID, sv);
			}

			sv.addSummaryValue(value);

			// Only accepted samples move the test start and stop, so with t0=60 the reported start
			// is the first sample at or after the offset, not the first line read.
			setSampleTime(sampleTime);

		}

	}

	public Set<MetricID> getMetricKeys() {
		return summaries == null ? null : summaries.keySet();
	}
	
	 /**
	  * Hands off to the series' SummaryValue; an unknown ID is logged and gives NaN.
	  */
	 public Double getPercentile(MetricID metricID, int percentile) {

		assert (percentile >= 1 && percentile <= 100);

		SummaryValue summary = summaries.get(metricID);

		if (summary == null) {
			logger.log(Level.SEVERE, new StringBuilder("Error getting percentile response time for '").append(metricID) 
					.append("', no data available.").toString());

			return Double.NaN;
		}

		return summary.getPercentile(percentile);

	}

	public Double getSummaryMetric(MetricID metricID, SummaryFunction function) {
		
		SummaryValue summary = summaries.get(metricID);

		if (summary == null) {
			return Double.NaN;
		}

		return summary.getValue(function);
	}

	public final SummaryValue getSummaryValues(MetricID metricID) {
		return summaries.get(metricID);
	}

	public String getTestDurationDescription() {
		Date start = getTestStart();
		Date stop = getTestStop();
		Double durationMinutes = getDurationMinutes();

		return String.format("%s to %s (%.02f minutes)", start.toString(), stop.toString(), durationMinutes);
	}
	
	/**
	 * Latest minus earliest accepted sample time, e.g. samples at 10:00:00 and 10:30:00 give
	 * 1,800,000 ms.
	 */
	public Double getTestDurationMillis() {
		return new Double(maxSampleTime - minSampleTime);
	}

	public Date getTestStart() {
		return new Date(minSampleTime);
	}

	/**
	 * Get the throughput per second for the specified metric
	 * Throughput is calculated as total number of samples 
	 * for the specified metric, divided by total test 
	 * duration in seconds
	 */
	public Double getThroughputPerSecond(MetricID metricID) {
		// Get the total length of the test
		Double millis = getTestDurationMillis();
		
		// Convert to seconds
		Double seconds = millis / 1000;
		
		// Get overall sample count for the specified metric
		Double samples = getSummaryMetric(metricID, SummaryFunction.COUNT);
		
		// E.g. 360 samples over 1,800,000 ms gives 360 / 1800 = 0.2 per second; with a single
		// accepted sample the duration is zero and the double division gives infinity.
		return samples / seconds;
		
	}
	
	public void setSummaryValue (MetricID metricID, SummaryValue summaryValue) {
		summaries.put(metricID, summaryValue);
	}
	
	public Double getDurationMinutes() {
		// Same span in minutes, e.g. 1,800,000 ms is 30.0.
		return getTestDurationMillis() / 1000 / 60;
	}

	public Date getTestStop() {
		return new Date(maxSampleTime);
	}
	
	protected void setSampleTime(Long sampleTime) {

		if (sampleTime != null) {
			minSampleTime = Math.min(minSampleTime, sampleTime);
			maxSampleTime = Math.max(maxSampleTime, sampleTime);
		}

	}

	public static String[] getCsvHeaders() {
		return SummaryValue.getCsvHeaders();
	}
	
	/**
	 * Copies the keys into a list and sorts it, so rows come out in MetricID string order, one row
	 * per series in getCsvHeaders column order.
	 */
	public List<String[]> getCsvData() {
		List<String[]> output = new ArrayList<String[]>();

		List<MetricID> keys = new ArrayList<MetricID>();

		Collection<MetricID> metricIDs = summaries.keySet();

		for (MetricID metricID : metricIDs) {

			keys.add(metricID);

		}

		Collections.sort(keys);

		for (MetricID key : keys) {
			output.add(summaries.get(key).getCsvData());
		}

		return output;

	}
	
	/**
	 * Same ordering as getCsvData, but each series becomes a map of named fields.
	 */
	public List<Map<String, String>> getMetricsData() {
		List<Map<String, String>> output = new LinkedList<Map<String, String>>();

		List<MetricID> keys = new ArrayList<MetricID>();

		Collection<MetricID> metricIDs = summaries.keySet();

		for (MetricID metricID : metricIDs) {

			keys.add(metricID);

		}

		Collections.sort(keys);

		for (MetricID key : keys) {
			output.add(summaries.get(key).getMetricsData());
		}

		return output;

	}


}
