package com.ebay.tools.jmeterCsvResultsProcessor;

/**
 * Exception thrown when parser is unable to parse the CSV results file for some reason
 *
 */
public class CsvParserException extends Exception {
	
	private static final long serialVersionUID = -3497671288364831904L;
	public CsvParserException(String errorMessage){
		super(errorMessage);
	}
	
	/**
	 * Keeps the underlying cause attached so I/O failures keep their stack trace.
	 */
	public CsvParserException(String errorMessage, Throwable e){
		super(errorMessage, e);
	}
	
}
