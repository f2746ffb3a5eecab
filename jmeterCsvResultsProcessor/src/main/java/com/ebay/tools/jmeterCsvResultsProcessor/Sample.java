/*
 * Turns one split CSV row into typed fields, looking up each column's index in the SampleHeader,
 * so a file's column order can vary. The constructor either sets all ten fields or throws
 * CsvParserException; after that the getters only return the stored values.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import java.util.Arrays;

/**
 * One results row, read at the column positions of the header in force.
 */
public class Sample {
	protected long timeStamp;
	protected long elapsed;
	protected String label;
	protected String responseMessage;
	protected String threadName;
	protected boolean success;
	protected long bytes;
	protected long grpThreads;
	protected long allThreads;
	protected long latency;

	/**
	 * @throws CsvParserException when a numeric cell is not a number or a column is missing
	 */
	public Sample(String[] row, SampleHeader header) throws CsvParserException {
		try {
			// Each cell is read at the index the header gives; a file with no header line is read
			// at a default SampleHeader's positions.
			timeStamp = Long.parseLong(row[header.getTimeStampIndex()]);
			elapsed = Long.parseLong(row[header.getElapsedIndex()]);
			label = row[header.getLabelIndex()];
			responseMessage = row[header.getResponseMessageIndex()];
			threadName = row[header.getThreadNameIndex()];
			// Boolean.parseBoolean never throws: any text other than true, in any case, gives
			// false.
			success = Boolean.parseBoolean(row[header.getSuccessIndex()]);
			bytes = Long.parseLong(row[header.getBytesIndex()]);
			grpThreads = Long.parseLong(row[header.getGrpThreadIndex()]);
			allThreads = Long.parseLong(row[header.getAllThreadIndex()]);
			latency = Long.parseLong(row[header.getLatencyIndex()]);
		} catch (NumberFormatException ex) {
			// The whole row goes into the message, e.g. "Invalid number in row [1000000, fast,
			// page, ...".
			throw new CsvParserException("Invalid number in row " + Arrays.toString(row), ex);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Thrown when the header points past the end of the row, as with the three-cell row
			// 1000000,10,page.
			throw new CsvParserException("Missing column in row " + Arrays.toString(row), ex);
		}
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getElapsed() {
		return elapsed;
	}

	public String getLabel() {
		return label;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getThreadName() {
		return threadName;
	}

	public boolean getSuccess() {
		return success;
	}

	public long getBytes() {
		return bytes;
	}

	public long getGrpThreads() {
		return grpThreads;
	}

	public long getAllThreads() {
		return allThreads;
	}

	public long getLatency() {
		return latency;
	}
}
