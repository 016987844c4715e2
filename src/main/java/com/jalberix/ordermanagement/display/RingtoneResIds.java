/*
 * Maps stored ringtone names to string resource ids for their display labels, with the empty name
 * meaning no sound.
 */
package com.jalberix.ordermanagement.display;

import com.jalberix.local_logistics.R;

import java.util.HashMap;
import java.util.Map;

public class RingtoneResIds implements Converter<String, Integer> {
	private static final Map<String,Integer> ringtoneResIds = new HashMap<String, Integer>() {
		{
			// An empty name is a valid key here, not a missing value.
			put("", R.string.no_sound);
			put("arpeggio", R.string.arpeggio);
			put("chime", R.string.chime);
			put("echoed_ding", R.string.echoed_ding);
			put("gesture", R.string.gesture);
			put("gets_in_the_way", R.string.gets_in_the_way);
			put("graceful", R.string.graceful);
			put("hey_pay_some_attention", R.string.hey_pay_some_attention);
			put("just_like_that", R.string.just_like_that);
			put("solemn", R.string.solemn);
			put("wet", R.string.wet);
		}
	};

	/**
	 * Lookup is by exact, case-sensitive match; an unknown name or null throws, so values outside
	 * the table must be handled before calling.
	 */
	public Integer toResId(String ringtoneName) {
		if (ringtoneResIds.containsKey(ringtoneName)) {
			return ringtoneResIds.get(ringtoneName);
		}

		throw new IllegalArgumentException("Wrong ringtone key = " + ringtoneName);
	}

	@Override
	public Integer convert(String input) {
		return toResId(input);
	}
}
