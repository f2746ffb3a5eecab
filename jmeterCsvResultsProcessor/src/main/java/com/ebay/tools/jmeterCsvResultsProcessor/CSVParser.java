/*
 * Abstract parser base; a subclass reads and summarises results in parse.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

public abstract class CSVParser {
	public abstract void parse(ProcessorOptions parserOptions) throws CsvParserException;

	public CSVParser() {
		super();
	}

}
