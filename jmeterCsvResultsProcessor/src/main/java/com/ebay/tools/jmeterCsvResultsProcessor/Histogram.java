/*
 * Counts numeric samples into fixed-width bins and renders the counts as CSV rows. The constructor
 * lays out each bin's lower bound. add files one sample into the first bin whose upper bound
 * exceeds it, or into an over count. getCsvOutput reads the totals back with a running cumulative
 * fraction. The counts live in the instance, so the output reflects every add made before it.
 */
package com.ebay.tools.jmeterCsvResultsProcessor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Histogram {
	int bin_count = 0;
	int bin_size = 0;
	int[] values = null;
	long[] counts = null;
	long overCount = 0;
	long sumOfCounts = 0;
	NumberFormat numberFormat = new DecimalFormat("###.##");
	
	
	/**
	 * Lower bounds grow by bin_size from bin_start: start 50, size 25, count 3 gives 50, 75 and
	 * 100.
	 */
	public Histogram(int bin_start, int bin_size, int bin_count) {
		this.bin_count = bin_count;
		this.bin_size = bin_size;
		values = new int[bin_count];
		counts = new long[bin_count];
		
		for(int i=0; i<bin_count; i++){
			if(i == 0){
				values[i] = bin_start;
			} else {
				values[i] = values[i-1] + bin_size;
			}
		}
		
	}
	
	protected void add(long sample) throws CsvParserException {
		boolean inRange = false;
		// Over-range samples are counted here too, so the cumulative column only reaches 1 when
		// none fall over.
		sumOfCounts += 1;
		
		// Bin i holds values[i] up to values[i] + bin_size, and anything below bin_start lands in
		// bin 0. With bounds 0, 100, 200, 300, a sample of 250 counts in bin 2 and 400 as over.
		for(int i=0; i<bin_count; i++){
			if(sample < values[i] + bin_size){
				counts[i] += 1;
				inRange = true;
				break;
			}
		}
		
		if(!inRange){
			overCount += 1;
		}
	}
	
	public List<String[]> getCsvOutput(){
		List<String[]> csvOutput = new ArrayList<String[]>();
		List<String> output;
		double percentage = 0.0;
		double cumulativePercentage = 0.0;
		
		output = new ArrayList<String>();
		output.add("Bin");
		output.add("Frequency");
		output.add("Cumulative %");
		csvOutput.add(output.toArray(new String[output.size()]));
		
		for(int i=0; i<bin_count; i++){
			output = new ArrayList<String>();
			output.add(Long.toString(values[i]));
			output.add(Long.toString(counts[i]));
			// The running fraction is of all samples, not just binned ones: counts 1, 2, 1 out of
			// 4 give 0.25, 0.75 and 1, printed with at most two decimals. With no samples it stays
			// 0.
			if(sumOfCounts > 0){
				percentage = (double)counts[i]/sumOfCounts;
				cumulativePercentage += percentage;
			}
			output.add(numberFormat.format(cumulativePercentage));
			csvOutput.add(output.toArray(new String[output.size()]));
		}
		
		// The Over row carries only a label and a count, with no cumulative column.
		output = new ArrayList<String>();
		output.add("Over");
		output.add(Long.toString(overCount));
		percentage = (double)overCount/sumOfCounts;
		cumulativePercentage += percentage;
		csvOutput.add(output.toArray(new String[output.size()]));
			
		return csvOutput;
	}

}
