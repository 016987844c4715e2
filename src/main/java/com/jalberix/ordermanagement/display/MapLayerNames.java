/*
 * Turns map layer keys into display names from a fixed table, and localizes only the key 0 name
 * through resources when a context is available.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;

import com.jalberix.local_logistics.R;

import java.util.HashMap;
import java.util.Map;

public class MapLayerNames implements Converter<Integer, String> {
	private static final Map<Integer, String> layerNames = new HashMap<Integer, String>() {
		{
			put(0, "JalberixMaps");
			put(12,"OpenStreetMap");
			put(1, "Google Road Map");
			put(2, "Google Satellite");
			put(3, "Google Terrain");
			put(4, "Google Hybrid");
		}
	};

	private Context context;

	public MapLayerNames(Context context) {
		this.context = context;
	}

	public String toName(Integer layerKey) {
		if (layerNames.containsKey(layerKey)) {
			// With a null context, key 0 falls back to the table's fixed name; keys missing from
			// the table, such as 5, throw.
			if (layerKey == 0 && context != null) {
				return context.getString(R.string.jalberix_maps_name);
			} else {
				return layerNames.get(layerKey);
			}
		}

		throw new IllegalArgumentException("Wrong map layer key = " + layerKey);
	}

	@Override
	public String convert(Integer input) {
		return toName(input);
	}
}
