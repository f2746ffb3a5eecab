package com.ebay.tools.nmonResultsProcessor.metricProcessors;

/**
 * One loaded line and the loader that loaded it.
 */
public class LoadEventData {
	private final NmonDataLoader eventSource;
	private final String eventData;

	public LoadEventData(NmonDataLoader eventSource, String eventData) {
		this.eventSource = eventSource;
		this.eventData = eventData;
	}

	public String getEventData() {
		return eventData;
	}

	public NmonDataLoader getEventSource() {
		return eventSource;
	}
}
