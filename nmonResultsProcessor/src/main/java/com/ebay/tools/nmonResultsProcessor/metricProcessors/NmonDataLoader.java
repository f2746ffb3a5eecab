/*
 * Runnable source of nmon lines that keeps a set of observers, notifies them through
 * fireOnDataLoad, and serves configuration lines grouped by tag.
 */
package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import java.util.ArrayList;
import java.util.HashMap;

public interface NmonDataLoader extends Runnable {

	public void addDataObserver(NmonDataListener observer);

	public void deleteDataObserver(NmonDataListener observer);

	public void fireOnDataLoad(String data);
	
	public HashMap getAllConfigData();
	
	public ArrayList getConfigDataByTag(String tag);
	
	/**
	 * Close input file handles and cleanup
	 */
	public void close();

}
