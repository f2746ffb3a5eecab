/*
 * Names one metric series by host, optional producer, bucket and metric, and uses the dotted
 * string from toString as its whole identity: equality, hash code and ordering all compare that
 * string. The three-argument constructor leaves producer null, which drops that segment, so
 * "h.NET.m" and "h.p.NET.m" are different keys.
 */
package com.ebay.tools.nmonResultsProcessor.summary;

public class MetricID implements Comparable<MetricID> {
	
	private String hostname = null;
	private String producer = null;
	private String bucket = null;
	private String metric = null;
	
	public MetricID(String hostname, String producer, String bucket, String metric) {
		super();
		this.hostname = hostname;
		this.producer = producer;
		this.bucket = bucket;
		this.metric = metric;
	}
	
	public MetricID(String hostname, String bucket, String metric) {
		super();
		this.hostname = hostname;
		this.bucket = bucket;
		this.metric = metric;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two IDs are equal exactly when their dotted strings are the same.
		if (obj instanceof MetricID && obj.toString().equals(this.toString())) {
            return true;
        } else {
            return false;
        }
	}

	public String getBucket() {
		return bucket;
	}

	public String getMetric() {
		return metric;
	}

	public String getProducer() {
		return producer;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	@Override
	public String toString() {
		// A null host, bucket or metric still prints, as the text "null".
		if (producer != null) {
            return String.format("%s.%s.%s.%s", hostname, producer, bucket, metric);
        } else {
            return String.format("%s.%s.%s", hostname, bucket, metric);
        }

	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Ordering is by character code on the whole dotted string, so uppercase segments sort before
	 * lowercase ones.
	 */
	public int compareTo(MetricID o) {
		return toString().compareTo(o.toString());
	}

}
