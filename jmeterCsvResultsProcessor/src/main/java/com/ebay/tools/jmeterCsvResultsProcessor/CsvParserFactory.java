/*
 * Hands out parsers; every call returns a fresh JMeterCsvResultsParser, whatever type is asked
 * for.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

public class CsvParserFactory {
	public static final int DEFAULT_PARSER = 1;
	
	public static CSVParser getParser(int parserType) throws Exception {
		return new JMeterCsvResultsParser();
	}
}
