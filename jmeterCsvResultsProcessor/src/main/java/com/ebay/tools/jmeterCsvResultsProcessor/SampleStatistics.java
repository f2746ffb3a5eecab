/*
 * Collects long sample values into a fixed-size double array and reports min, max, mean, standard
 * deviation and percentiles over the filled part of it. Min, max and total are updated as each
 * value arrives in add. Deviation and percentiles are computed on demand with Commons Math from
 * the first count entries. set clears the running state so one instance can be reused for another
 * list.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import java.util.List;

import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Percentile;

public class SampleStatistics {
	static public final double DEFAULT_PERCENTILE_VALUE = 95; 
	
	/**
	 * Only the first count entries hold samples; add has no bounds check, so adding past
	 * data.length throws.
	 */
	protected double[] data = null;
	protected int count = 0;
	protected long total = 0;
	protected long min = 0;
	protected long max = 0;
	StandardDeviation stddev = new StandardDeviation();
	/**
	 * Used by getPercentile(); the list constructor keeps this 95 default, while the sized
	 * constructor replaces it.
	 */
	Percentile percentile = new Percentile(DEFAULT_PERCENTILE_VALUE);
	
	public SampleStatistics(int maxSize, double p) {
		this.data = new double[maxSize];
		this.percentile = new Percentile(p);
	}
	
	public SampleStatistics(List<Long> samples) {
		this.data = new double[samples.size()];
		for(Long sample : samples) {
			add(sample);
		}
	}
	
	public void set(List<Long> samples) {
		this.count = 0;
		this.total = 0;
		this.min = 0;
		this.max = 0;
		// Old entries need no clearing, because count restarts at 0 and every read stops at count.
		if ( this.data.length != samples.size() )
			this.data = new double[samples.size()];
		for(Long sample : samples ) {
			add(sample);
		}
	}
	
	public void add(long sample) {
		this.data[this.count++] = sample;
		
		if ( this.count == 1 ) {
			this.min = sample;
			this.max = sample;
		}
		else {
			if ( sample < this.min )
				this.min = sample;
			if ( sample > this.max )
				this.max = sample;
		}
		
		this.total += sample;
	}
	
	public long getMin() {
		return this.min;
	}
	
	public long getMax() {
		return this.max;
	}
	
	public double getAverage() {
		if ( this.count > 0 )
			return (double) this.total/this.count;
		return 0;
	}
	
	/**
	 * Returns the standard deviation of the values, or 0 if there
	 * are no values.
	 */
	public double getStandardDeviation() {
		if ( this.count > 0 )
			return this.stddev.evaluate(this.data, this.getAverage(), 0, this.count);
		return 0;
	}

	public double getPercentile() {
		this.percentile.setData(this.data, 0, this.count);
		return this.percentile.evaluate();
	}
	
	public double getPercentile(double p) {
		Percentile percentile = new Percentile(p);
		percentile.setData(this.data, 0, this.count);
		return percentile.evaluate();
	}
	
}
