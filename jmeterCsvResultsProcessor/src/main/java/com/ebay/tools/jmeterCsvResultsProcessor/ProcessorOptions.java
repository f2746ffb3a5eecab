/*
 * Mutable settings object that main fills from the command line and a parser reads in
 * parse(options). Every field starts at a default, and one instance can be reused across files by
 * changing only the filename, as the parser test does.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

/**
 * The options given on the command line, with their defaults.
 */
public class ProcessorOptions {
	/**
	 * Empty until set; a path that does not exist makes the parser throw CsvParserException with
	 * "File <path> was not found."
	 */
	protected String filename = "";
	protected int parserType = CsvParserFactory.DEFAULT_PARSER;
	protected char separator = ',';
	protected char quotechar = '"';
	/**
	 * Offsets in seconds from each label's first sample; runs that leave them at
	 * NO_TIME_OFFSET_SPECIFIED count every row.
	 */
	protected int t0 = JMeterCsvResultsParser.NO_TIME_OFFSET_SPECIFIED;
	protected int t1 = JMeterCsvResultsParser.NO_TIME_OFFSET_SPECIFIED;
	protected String format = JMeterCsvResultsParser.FORMAT_DEFAULT;
	/**
	 * A bin count of 0 means no histogram.
	 */
	protected int histogramBinStart = 0;
	/**
	 * With start 0, size 100 and count 4 the bins begin at 0, 100, 200 and 300, and an Over row
	 * takes values from 400 up.
	 */
	protected int histogramBinSize = 0;
	protected int histogramBinCount = 0;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getParserType() {
		return parserType;
	}

	public void setParserType(int parserType) {
		this.parserType = parserType;
	}

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public char getQuotechar() {
		return quotechar;
	}

	public void setQuotechar(char quotechar) {
		this.quotechar = quotechar;
	}

	public int getT0() {
		return t0;
	}

	public void setT0(int t0) {
		this.t0 = t0;
	}

	public int getT1() {
		return t1;
	}

	public void setT1(int t1) {
		this.t1 = t1;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getHistogramBinStart() {
		return histogramBinStart;
	}

	public void setHistogramBinStart(int histogramBinStart) {
		this.histogramBinStart = histogramBinStart;
	}

	public int getHistogramBinSize() {
		return histogramBinSize;
	}

	public void setHistogramBinSize(int histogramBinSize) {
		this.histogramBinSize = histogramBinSize;
	}

	public int getHistogramBinCount() {
		return histogramBinCount;
	}

	public void setHistogramBinCount(int histogramBinCount) {
		this.histogramBinCount = histogramBinCount;
	}
}
