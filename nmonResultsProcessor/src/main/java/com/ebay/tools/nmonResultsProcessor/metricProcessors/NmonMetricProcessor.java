/*
 * Shared base for processors that turn an nmon loader's lines into MetricSummary samples.
 * Subclasses call parsePlatformConfiguration and storeColumnNames on each event. These pull the
 * AAA and header lines from the loader only when needed, set the host name and platform, and build
 * a per-tag map from column name to position. getColumnKey and getColumnValue then translate
 * between positions in a data line and header names. addMetricToSummary records values in the
 * single summary built by the constructor, whose time window comes from the processor options.
 */
package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import com.ebay.tools.nmonResultsProcessor.ProcessorOptions;
import com.ebay.tools.nmonResultsProcessor.summary.MetricID;
import com.ebay.tools.nmonResultsProcessor.summary.MetricSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

public abstract class NmonMetricProcessor implements NmonDataListener {

	// Well known platform AAA configuration column names and values
	protected enum PLATFORM_TYPE {
		AIX("AIX"),
		LINUX("LINUX"),
		UNKNOWN("UNKNOWN");

		private String name;

		private PLATFORM_TYPE(String name) {
			this.name = name;
		}

		public String getName() {
            return name;
        }

	}

	/**
	 * Stays UNKNOWN until an AAA line names Linux or AIX; while it is UNKNOWN, every
	 * parsePlatformConfiguration call rescans the AAA lines.
	 */
	PLATFORM_TYPE platform = PLATFORM_TYPE.UNKNOWN;

	private String hostName = null;
	private MetricSummary testSummary = null;

	protected ArrayList aaaColArray = null;

	/**
	 * Maps a tag such as "NET" to its header's column names, each pointing to its position in the
	 * split header line; created by the first storeColumnNames call, so lookups before that return
	 * null.
	 */
	private Hashtable<String, Hashtable<String, Integer>> colNamesToIndexHash = null;

	private SimpleDateFormat formatter = null;

	public NmonMetricProcessor(ProcessorOptions processorOptions) {

		// Parses time and date text joined by '@', with English month abbreviations fixed by
		// Locale.US whatever the machine's locale.
		setFormatter(new SimpleDateFormat("HH:mm:ss@dd-MMM-yyyy", Locale.US));

		testSummary = new MetricSummary();

		// If no t0 or t1 specified, interpret these as no time boundaries set
		// (i.e. t0 = 0, t1 = 0)
		testSummary.setT0(processorOptions.getT0() == -1 ? 0 : processorOptions.getT0());
		testSummary.setT1(processorOptions.getT1() == -1 ? 0 : processorOptions.getT1());
	}

	public SimpleDateFormat getFormatter() {
		return formatter;
	}

	public void setFormatter(SimpleDateFormat formatter) {
		this.formatter = formatter;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public Hashtable<String, Integer> getColNamesToIndexHash(String configTag) {
		return colNamesToIndexHash.get(configTag);
	}

	public Set<String> getColumnNames(String configTag) {
 		if (colNamesToIndexHash == null) {
            return null;
        }

		Hashtable<String, Integer> subHash = colNamesToIndexHash.get(configTag);

		return subHash == null ? null : subHash.keySet();
	}

	public MetricSummary getTestSummary() {
		return testSummary;
	}

	private void parseHostName(String aaaLine) {
		// The host name is the third comma field; a shorter line leaves the name unchanged.
		if (!aaaLine.startsWith("AAA,host")) {
            return;
        }

		String[] fields = aaaLine.split(",");

		if (fields.length >= 3) {
            setHostName(fields[2]);
        }

	}

	protected void addMetricToSummary(MetricID metricID, Date time, double value) {
		testSummary.addSample(metricID,time, value);
	}

	/**
	 * Reverse lookup that scans every entry of the tag's map for the position. When the header
	 * repeats a name, only the later position is kept, so the earlier index finds no key and gives
	 * null.
	 */
	protected String getColumnKey(String configTag, Integer columnIndex) {
		if (colNamesToIndexHash == null) {
            return null;
        }

		Hashtable<String, Integer> subHash = colNamesToIndexHash.get(configTag);

		Set<Map.Entry<String, Integer>> set = subHash.entrySet();

		for (Iterator<Map.Entry<String, Integer>> iterator = set.iterator(); iterator.hasNext();) {
			Map.Entry<String, Integer> e = iterator.next();

			if (e.getValue().intValue() == columnIndex.intValue()) {
                return e.getKey();
            }
		}

		return null;

	}

	/**
	 * Finds the column's position in the header and parses the same position of a data line; a
	 * position past the line's end gives null rather than an exception.
	 */
	protected Double getColumnValue(String[] columnValues, String configTag, String columnKey) {
		if (colNamesToIndexHash == null) {
            return null;
        }

		if (!colNamesToIndexHash.containsKey(configTag)) {
            return null;
        }

		Hashtable<String, Integer> subHash = colNamesToIndexHash.get(configTag);

		Integer index = subHash.get(columnKey);

		if (index >= 0 && index < columnValues.length) {
            return Double.parseDouble(columnValues[index]);
        }

		return null;

	}

	/**
	 * Does nothing once the platform is known, so the host name is read again only while no Linux
	 * or AIX line has been seen.
	 */
	protected void parsePlatformConfiguration(NmonDataLoader source) {
		if (platform == PLATFORM_TYPE.UNKNOWN) {

			aaaColArray = source.getConfigDataByTag("AAA");

			if (aaaColArray != null) {

				for (int i = 0; i < aaaColArray.size(); i++) {

					String aaaLine = (String) aaaColArray.get(i);

					if (aaaLine.startsWith("AAA,host")) {
                        parseHostName(aaaLine);
                    } else if (aaaLine.startsWith("AAA,OS,Linux")) {
                        platform = PLATFORM_TYPE.LINUX;
                    } else if (aaaLine.startsWith("AAA,AIX")) {
                        platform = PLATFORM_TYPE.AIX;
                    }
				}
			}
		}

	}
	
	/**
	 * Fixes the chart's vertical axis to the given bounds instead of letting it scale to the data.
	 */
	protected void setXyMinMaxRangeScale(JFreeChart chart, int min, int max) {
		XYPlot plot = chart.getXYPlot();
		plot.getRangeAxis().setRange(min, max);
	}

	protected void storeColumnNames(NmonDataLoader source, String configTag) {
		if (colNamesToIndexHash == null) {
            colNamesToIndexHash = new Hashtable<String, Hashtable<String, Integer>>();
        }

		if (colNamesToIndexHash.containsKey(configTag)) {
            return;
        }
		
			ArrayList<?> memColArray = source.getConfigDataByTag(configTag);

			// No header line for the tag yet: nothing is indexed, so the next call tries again.
			if (memColArray == null || memColArray.isEmpty()) {
				return;
			}

			// Only the first line stored under the tag is used as the header, and each comma field
			// is keyed by its position, so positions line up with data lines split the same way.
			String columnHeader = (String) memColArray.get(0);

			String[] colNames = columnHeader.split(",");

			if (colNames != null && colNames.length > 0) {
				Hashtable<String, Integer> subHash = new Hashtable<String, Integer>();

				// The sub-map is registered before it is filled; from here on the tag counts as
				// indexed and later calls return early.
				colNamesToIndexHash.put(configTag, subHash);

				for (int i = 0; i < colNames.length; i++) {
					subHash.put(colNames[i], Integer.valueOf(i));
				}
			} 

		

	}
}
