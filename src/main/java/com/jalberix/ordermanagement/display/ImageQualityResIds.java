/*
 * Maps image quality keys 0 to 3 to string resource ids for the settings text, so callers resolve
 * the localized labels themselves.
 */
package com.jalberix.ordermanagement.display;

import com.jalberix.local_logistics.R;

import java.util.HashMap;
import java.util.Map;

public class ImageQualityResIds implements Converter<Integer, Integer> {
	private static final Map<Integer, Integer> resIds = new HashMap<Integer, Integer>() {
		{
			put(0, R.string.settings_original);
			put(1, R.string.settings_high);
			put(2, R.string.settings_medium);
			put(3, R.string.settings_low);
		}
	};

	/**
	 * Any key outside 0 to 3, including null, throws instead of returning a missing id.
	 */
	public Integer toResId(Integer qualityKey) {
		if (resIds.containsKey(qualityKey)) {
			return resIds.get(qualityKey);
		}

		throw new IllegalArgumentException("Wrong image qualty key = " + qualityKey);
	}

	@Override
	public Integer convert(Integer input) {
		return toResId(input);
	}
}
