package com.ebay.tools.nmonResultsProcessor.metricProcessors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads an nmon file. Configuration lines (AAA, BBB* and each section's header) are kept under
 * their tag. ZZZZ lines give each snapshot's time, and every data line of a snapshot goes to the
 * observers with its snapshot tag replaced by that time, as in "10:00:00@17-DEC-2026".
 */
public class NmonFileDataLoader implements NmonDataLoader {

	private static final String SNAPSHOT_TAG = "ZZZZ";

	private final BufferedReader reader;
	private final List<NmonDataListener> observers = new CopyOnWriteArrayList<NmonDataListener>();
	private final HashMap<String, ArrayList<String>> configData = new HashMap<String, ArrayList<String>>();
	private final HashMap<String, String> snapshotTimes = new HashMap<String, String>();

	public NmonFileDataLoader(File file) throws FileNotFoundException {
		this.reader = new BufferedReader(new FileReader(file));
	}

	public void addDataObserver(NmonDataListener observer) {
		observers.add(observer);
	}

	public void deleteDataObserver(NmonDataListener observer) {
		observers.remove(observer);
	}

	public void fireOnDataLoad(String data) {
		LoadEventData event = new LoadEventData(this, data);
		for (NmonDataListener observer : observers) {
			observer.onDataLoad(event);
		}
	}

	public HashMap getAllConfigData() {
		return configData;
	}

	public ArrayList getConfigDataByTag(String tag) {
		return configData.get(tag);
	}

	/**
	 * Loads the whole file.
	 */
	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				load(line);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void load(String line) {
		// tag, snapshot or first value, and the rest of the line
		String[] fields = line.split(",", 3);
		if (fields[0].equals(SNAPSHOT_TAG)) {
			// ZZZZ,T0001,10:00:00,17-DEC-2026
			String[] time = line.split(",");
			if (time.length >= 4) {
				snapshotTimes.put(time[1], time[2] + "@" + time[3]);
			}
		} else if (fields.length > 1 && snapshotTimes.containsKey(fields[1])) {
			fireOnDataLoad(fields[0] + "," + snapshotTimes.get(fields[1])
					+ (fields.length > 2 ? "," + fields[2] : ""));
		} else if (!fields[0].isEmpty()) {
			ArrayList<String> lines = configData.get(fields[0]);
			if (lines == null) {
				lines = new ArrayList<String>();
				configData.put(fields[0], lines);
			}
			lines.add(line);
		}
	}
}
