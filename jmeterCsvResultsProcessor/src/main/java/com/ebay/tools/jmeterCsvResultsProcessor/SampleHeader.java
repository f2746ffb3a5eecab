/*
 * Maps JMeter result columns to positions in a CSV row. The no-argument constructor keeps a fixed
 * default layout. The header-row constructor looks up each column name and moves the matching
 * index to that position. Columns it does not recognise are ignored, and recognised columns the
 * header lacks keep their default index. The getters and setters expose the twelve indexes.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

public class SampleHeader {
	
	/**
	 * Default positions used when no header has been seen. They are instance fields declared above
	 * the index fields, so Java's textual initialisation order assigns them first; moved below,
	 * every index would start at 0.
	 */
	public int DEFAULT_TIMESTAMP_INDEX = 0;
	public int DEFAULT_ELAPSED_INDEX = 1;
	public int DEFAULT_LABEL_INDEX = 2;
	public int DEFAULT_RESPONSE_CODE_INDEX = 3;
	public int DEFAULT_RESPONSE_MESSAGE_INDEX = 4;
	public int DEFAULT_THREAD_NAME_INDEX = 5;
	public int DEFAULT_DATA_TYPE_INDEX = 6;
	public int DEFAULT_SUCCESS_INDEX = 7;
	public int DEFAULT_BYTES_INDEX = 8;
	public int DEFAULT_GRP_THREAD_INDEX = 9;
	public int DEFAULT_ALL_THREAD_INDEX = 10;
	public int DEFAULT_LATENCY_INDEX = 11;
		
	/**
	 * Names are compared ignoring case, so timeStamp, grpThreads and GRPTHREADS all match.
	 */
	protected static final String TIMESTAMP_HEADER = "timestamp";
	protected static final String ELAPSED_HEADER = "elapsed";
	protected static final String LABEL_HEADER = "label";
	protected static final String RESPONSE_CODE_HEADER = "responsecode";	// "1xx", "2xx", "3xx", etc.
	protected static final String RESPONSE_MESSAGE_HEADER = "responsemessage";	// "ok"
	protected static final String THREAD_NAME_HEADER = "threadname";
	protected static final String DATA_TYPE_HEADER = "datatype";	// "text"
	protected static final String SUCCESS_HEADER = "success";	// "true"
	protected static final String BYTES_HEADER = "bytes";
	protected static final String GRP_THREADS_HEADER = "grpThreads";
	protected static final String ALL_THREADS_HEADER = "allThreads";
	protected static final String LATENCY_HEADER = "latency";
	

	/**
	 * Current positions; each starts at its default, and only the header-row constructor or a
	 * setter changes it.
	 */
	protected int timeStampIndex = DEFAULT_TIMESTAMP_INDEX;
	protected int elapsedIndex = DEFAULT_ELAPSED_INDEX;
	protected int labelIndex = DEFAULT_LABEL_INDEX;
	protected int responseCodeIndex = DEFAULT_RESPONSE_CODE_INDEX;
	protected int responseMessageIndex = DEFAULT_RESPONSE_MESSAGE_INDEX;
	protected int threadNameIndex = DEFAULT_THREAD_NAME_INDEX;
	protected int dataTypeIndex = DEFAULT_DATA_TYPE_INDEX;
	protected int successIndex = DEFAULT_SUCCESS_INDEX;
	protected int bytesIndex = DEFAULT_BYTES_INDEX;
	protected int grpThreadIndex = DEFAULT_GRP_THREAD_INDEX;
	protected int allThreadIndex = DEFAULT_ALL_THREAD_INDEX;
	protected int latencyIndex = DEFAULT_LATENCY_INDEX;
	
	public SampleHeader(){
		// do nothing; will be using default value
	}
	
	/**
	 * Walks the header once; if a name appears twice, the later position wins. For the header
	 * timeStamp,elapsed,label,success,threadName, timestamp, elapsed and label stay at 0, 1 and 2,
	 * success moves to 3 and threadName to 4, while responseCode keeps its default 3.
	 */
	public SampleHeader(String[] csvInput) {
		for(int index = 0; index < csvInput.length; index++){
			String header = csvInput[index];
			if(header.equalsIgnoreCase(TIMESTAMP_HEADER)){
				timeStampIndex = index;
			} else if(header.equalsIgnoreCase(ELAPSED_HEADER)){
				elapsedIndex = index;
			} else if(header.equalsIgnoreCase(LABEL_HEADER)){
				labelIndex = index;
			} else if(header.equalsIgnoreCase(RESPONSE_CODE_HEADER)){
				responseCodeIndex = index;
			} else if(header.equalsIgnoreCase(RESPONSE_MESSAGE_HEADER)){
				responseMessageIndex = index;
			} else if(header.equalsIgnoreCase(THREAD_NAME_HEADER)){
				threadNameIndex = index;
			} else if(header.equalsIgnoreCase(DATA_TYPE_HEADER)){
				dataTypeIndex = index;
			} else if(header.equalsIgnoreCase(SUCCESS_HEADER)){
				successIndex = index;
			} else if(header.equalsIgnoreCase(BYTES_HEADER)){
				bytesIndex = index;
			} else if(header.equalsIgnoreCase(GRP_THREADS_HEADER)){
				grpThreadIndex = index;
			} else if(header.equalsIgnoreCase(ALL_THREADS_HEADER)){
				allThreadIndex = index;
			} else if(header.equalsIgnoreCase(LATENCY_HEADER)){
				latencyIndex = index;
			}
		}
	}

	/**
	 * Plain accessors; a setter can change one position without building a new header.
	 */
	public int getTimeStampIndex() {
		return timeStampIndex;
	}

	public void setTimeStampIndex(int timeStampIndex) {
		this.timeStampIndex = timeStampIndex;
	}

	public int getElapsedIndex() {
		return elapsedIndex;
	}

	public void setElapsedIndex(int elapsedIndex) {
		this.elapsedIndex = elapsedIndex;
	}

	public int getLabelIndex() {
		return labelIndex;
	}

	public void setLabelIndex(int labelIndex) {
		this.labelIndex = labelIndex;
	}

	public int getResponseCodeIndex() {
		return responseCodeIndex;
	}

	public void setResponseCodeIndex(int responseCodeIndex) {
		this.responseCodeIndex = responseCodeIndex;
	}

	public int getResponseMessageIndex() {
		return responseMessageIndex;
	}

	public void setResponseMessageIndex(int responseMessageIndex) {
		this.responseMessageIndex = responseMessageIndex;
	}

	public int getThreadNameIndex() {
		return threadNameIndex;
	}

	public void setThreadNameIndex(int threadNameIndex) {
		this.threadNameIndex = threadNameIndex;
	}

	public int getDataTypeIndex() {
		return dataTypeIndex;
	}

	public void setDataTypeIndex(int dataTypeIndex) {
		this.dataTypeIndex = dataTypeIndex;
	}

	public int getSuccessIndex() {
		return successIndex;
	}

	public void setSuccessIndex(int successIndex) {
		this.successIndex = successIndex;
	}

	public int getBytesIndex() {
		return bytesIndex;
	}

	public void setBytesIndex(int bytesIndex) {
		this.bytesIndex = bytesIndex;
	}

	public int getGrpThreadIndex() {
		return grpThreadIndex;
	}

	public void setGrpThreadIndex(int grpThreadIndex) {
		this.grpThreadIndex = grpThreadIndex;
	}

	public int getAllThreadIndex() {
		return allThreadIndex;
	}

	public void setAllThreadIndex(int allThreadIndex) {
		this.allThreadIndex = allThreadIndex;
	}

	public int getLatencyIndex() {
		return latencyIndex;
	}

	public void setLatencyIndex(int latencyIndex) {
		this.latencyIndex = latencyIndex;
	} 
	
	
}
