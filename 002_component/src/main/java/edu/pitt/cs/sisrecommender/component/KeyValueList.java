package edu.pitt.cs.sisrecommender.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SIS message: its keys and values in the order they were added.
 */
public class KeyValueList {

	private final Map<String, String> pairs = new LinkedHashMap<String, String>();

	public void addPair(String key, String value) {
		pairs.put(key, value);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getValue(String key) {
		return pairs.get(key);
	}

	public int size() {
		return pairs.size();
	}

	Map<String, String> pairs() {
		return pairs;
	}

	@Override
	public String toString() {
		return pairs.toString();
	}
}
