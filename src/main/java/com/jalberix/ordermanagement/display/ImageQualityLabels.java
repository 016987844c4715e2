/*
 * Maps image quality keys 0 to 3 to fixed English labels, and rejects any other key with an
 * exception.
 */
package com.jalberix.ordermanagement.display;

import java.util.HashMap;
import java.util.Map;

public class ImageQualityLabels implements Converter<Integer, String> {
	/**
	 * Keys run from 0 to 3; an unknown key or null fails in toLabel instead of returning null.
	 */
	private static final Map<Integer, String> labels = new HashMap<Integer, String>() {
		{
			put(0, "Original");
			put(1, "High");
			put(2, "Medium");
			put(3, "Low");
		}
	};

	public String toLabel(Integer qualityKey) {
		if (labels.containsKey(qualityKey)) {
			return labels.get(qualityKey);
		}

		throw new IllegalArgumentException("Wrong image qualty key = " + qualityKey);
	}

	@Override
	public String convert(Integer input) {
		return toLabel(input);
	}
}
