/*
 * Accumulates every value of one metric series: each value is kept in a list and also folded into
 * running min, max, sum and count. Average and getValue read the running fields, while standard
 * deviation and percentiles are computed from the stored list with Apache Commons Math. The CSV
 * row and the metrics map format these results to one decimal place and label them with the
 * series' MetricID.
 */
package com.ebay.tools.nmonResultsProcessor.summary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class SummaryValue {
	
	private static Logger logger = Logger.getLogger(SummaryValue.class.getName());
	        
	public enum SORT_ORDER {
        UNSORTED,
        ASC,
        DESC;
	}
	
	/**
	 * Start at the extremes so the first value becomes both min and max; with no values they keep
	 * these extremes.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;
	private double sum = 0;
	private double count = 0;
	
	private String description = null;
	
	StandardDeviation stddev = new StandardDeviation();
	
	/**
	 * Records whether the list is sorted and which way; adding a value resets it to UNSORTED.
	 */
	private SORT_ORDER sortOrder = SORT_ORDER.UNSORTED;
	private List<Double> summaryValues = null;
	
	private  MetricID metricID;
	
	/**
	 * Rounds to one decimal place with at least one integer digit, e.g. 0.25 formats as 0.2 under
	 * DecimalFormat's default HALF_EVEN rounding.
	 */
	private NumberFormat format = new DecimalFormat("###0.0");
	
	public SummaryValue(String description) {
		summaryValues = new ArrayList<Double>();
		this.description = description;
	}

	/**
	 * The description becomes the ID's dotted string.
	 */
	public SummaryValue(MetricID metricID) {
		this(metricID.toString());
		this.metricID = metricID;
	}

	public void addSummaryValue (Double value) {
		summaryValues.add(value);
		
		sum += value;	
		count++;		
		min = Math.min(min, value);
		max = Math.max(max, value);
		
		sortOrder = SORT_ORDER.UNSORTED;
		
	}

	public double getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	public double getAverage() {
		// E.g. values 2, 4 and 9 give 15 / 3 = 5.0; with no values, 0/0 gives NaN.
		return sum / count;
	}

	/**
	 * Passing the mean already known saves a pass. StandardDeviation uses the bias-corrected
	 * sample form by default, so 2, 4, 9 gives sqrt(26/2) ≈ 3.6.
	 */
	public double getStandardDeviation() {
		Double [] doubles = summaryValues.toArray(new Double [summaryValues.size()]);
		double [] data = ArrayUtils.toPrimitive(doubles);
		if (count > 0) {
            return stddev.evaluate(data, getAverage());
        }
		return 0;
	}

	/**
	 * Sorts the stored list ascending if it is unsorted, then has Commons Math Percentile estimate
	 * the value, e.g. percentile 50 of 2, 4, 9 is 4.0.
	 */
	public Double getPercentile(Integer percentile) {
		
		// Sort in ascending order to be safe
		if (sortOrder == SORT_ORDER.UNSORTED) {
            sort(SORT_ORDER.ASC);
        }
		
		if (summaryValues == null) {
			logger.log(Level.INFO, "Error getting percentile value, can't find values for '" + description + "'");
			
			return Double.NaN;
		}
		
		Double [] doubles = summaryValues.toArray(new Double [summaryValues.size()]);
		double [] data = ArrayUtils.toPrimitive(doubles);
		
		Percentile p = new Percentile();
		return p.evaluate(data, percentile);
	}

	public SORT_ORDER getSortOrder() {
		return sortOrder;
	}

	public double getSum() {
		return sum;
	}

	public List<Double> getSummaryValues() {
		return summaryValues;
	}
	
	/**
	 * MIN, MAX, SUM and COUNT come from the running fields; AVG repeats getAverage's division.
	 */
	public double getValue(SummaryFunction type) {
		
		switch (type) {
		case MIN:
			return min;
		case MAX:
			return max;
		case AVG:
			return sum / count;
		case SUM:
			return sum;
		case COUNT:
			return count;		

		}
		
		// Any other function, PERCENTILE included, falls through to NaN.
		return Double.NaN;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setSortOrder(SORT_ORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public void setSummaryValues(List<Double> summaryValues) {
		this.summaryValues = summaryValues;
	}

	/**
	 * Sorts the list in place and records the order; asking for the order already recorded returns
	 * without sorting, and DESC negates the natural comparison.
	 */
	public void sort(SORT_ORDER order) {
		
		if (sortOrder == order) {
            return;
        }
		
		if (summaryValues != null) {
			Collections.sort(summaryValues, new Comparator<Double>() {

				public int compare(Double o1, Double o2) {
					int reverse = order == SORT_ORDER.DESC ? -1 : 1;
		            return reverse * o1.compareTo(o2);
				}
				
			});
		}
		
		this.sortOrder = order;
	}
	
	public static String[] getCsvHeaders() {
		
	
		List<String> output = new ArrayList<String>();
		
		output.add("Metric");
		output.add("Min");
		output.add("Max");
		output.add("Avg");
		output.add("Std Dev");
		
		return output.toArray(new String [output.size()]);
		
	}
	
	public String [] getCsvData() {
		List<String> output = new ArrayList<String>();
		
		output.add(metricID.toString());
		output.add(format.format(getMin()));
		output.add(format.format(getMax()));
		output.add(format.format(getAverage()));
		output.add(format.format(getStandardDeviation()));
		
		return output.toArray(new String [output.size()]);
	}
	
	/**
	 * Descriptive fields come from the MetricID, so producer is null for IDs built without one;
	 * every number, count included, uses the one-decimal format, e.g. count 3 prints as 3.0.
	 */
	public Map<String, String> getMetricsData() {
		
		Map<String, String> metricsData = new HashMap<String, String>();
		
		metricsData.put("hostName", metricID.getHostname());
		metricsData.put("producer", metricID.getProducer());
		metricsData.put("bucket", metricID.getBucket());
		metricsData.put("metric", metricID.getMetric());
		
		metricsData.put("min", format.format(getMin()));
		metricsData.put("max", format.format(getMax()));
		metricsData.put("avg", format.format(getAverage()));
		metricsData.put("stdDev", format.format(getStandardDeviation()));
		metricsData.put("median", format.format(getPercentile(50)));
		metricsData.put("90thPercentile", format.format(getPercentile(90)));
		metricsData.put("sum", format.format(getSum()));
		metricsData.put("count", format.format(getCount()));
		
		return metricsData;
	}
	
}
