/*
 * Picks the string resource id for a unit name from the requested quantity and the measurement
 * system read at construction.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;

import com.jalberix.local_logistics.R;

import java.util.HashMap;
import java.util.Map;

public class UnitLabels extends MeasurementConverter<UnitLabels.UnitType, Integer> {
	public enum UnitType {
		VOLUME,
		LENGH,
		WEIGHT
	}

	/**
	 * Every non-SI system shows gallons for volume.
	 */
	private static final Map<MeasurementSystem, Integer> volumeResIds = new HashMap<MeasurementSystem, Integer>() {
		{
			put(MeasurementSystem.SI, R.string.liter);
			put(MeasurementSystem.US, R.string.gallon);
			put(MeasurementSystem.IMPERIAL, R.string.gallon);
			put(MeasurementSystem.SI_US_GAL, R.string.gallon);
		}
	};

	private static final Map<MeasurementSystem, Integer> lengthResIds = new HashMap<MeasurementSystem, Integer>() {
		{
			put(MeasurementSystem.SI, R.string.km);
			put(MeasurementSystem.US, R.string.mile);
			put(MeasurementSystem.IMPERIAL, R.string.mile);
			// SI_US_GAL keeps kilometres here and kilograms below, and changes only the volume
			// unit.
			put(MeasurementSystem.SI_US_GAL, R.string.km);
		}
	};
	private static final Map<MeasurementSystem, Integer> weightResIds = new HashMap<MeasurementSystem, Integer>() {
		{
			put(MeasurementSystem.SI, R.string.kg);
			put(MeasurementSystem.US, R.string.pound);
			put(MeasurementSystem.IMPERIAL, R.string.pound);
			put(MeasurementSystem.SI_US_GAL, R.string.kg);
		}
	};

	public UnitLabels(Context context) {
		super(context);
	}

	@Override
	public Integer convert(UnitType type) {
		Map<MeasurementSystem, Integer> unitLabels;

		// A null type fails at the switch; the default branch is reached only by a new enum
		// constant that has no table.
		switch (type) {
			case VOLUME:
				unitLabels = volumeResIds;
				break;
			case LENGH:
				unitLabels = lengthResIds;
				break;
			case WEIGHT:
				unitLabels = weightResIds;
				break;
			default:
				throw new IllegalArgumentException("There is no such type");
		}

		// Each table holds all four systems, so the lookup returns a non-null id for any
		// constructed instance.
		return unitLabels.get(getMeasurementSystem());
	}
}
