package com.ebay.tools.nmonResultsProcessor;

/**
 * The options given on the command line. A t0 or t1 of -1 is unset.
 */
public class ProcessorOptions {
	public static final String FORMAT_DEFAULT = "csv";
	public static final String FORMAT_JSON = "json";

	protected String filename = "";
	protected String format = FORMAT_DEFAULT;
	/** In seconds. */
	protected int t0 = -1;
	/** In seconds. */
	protected int t1 = -1;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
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
}
