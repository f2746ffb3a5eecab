/*
 * Selects which aggregate SummaryValue.getValue returns; PERCENTILE has no case there and yields
 * NaN.
 */
package com.ebay.tools.nmonResultsProcessor.summary;

public enum SummaryFunction {

	MIN("min"),
	MAX("max"),
	AVG("avg"),
	COUNT("count"),
	PERCENTILE("percentile"),
	SUM("sum");
	
	private String description = null;
	
	private SummaryFunction(String description) {
		this.description = description;
	}
	
	public String getDescription() {
        return description;
    }
}
