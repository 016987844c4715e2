/*
 * Converts litres to gallons by a per-system factor, using US gallons for US and SI_US_GAL and
 * imperial gallons for IMPERIAL.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VolumeConverter extends MeasurementConverter<Double, Double> {
	private static final Map<MeasurementSystem, Double> volumeFactors = new HashMap<MeasurementSystem, Double>() {
		{
			put(MeasurementSystem.SI, 1d);
			put(MeasurementSystem.US, 0.264172);
			put(MeasurementSystem.IMPERIAL, 0.219969);
			put(MeasurementSystem.SI_US_GAL, 0.264172);
		}
	};

	public VolumeConverter(Context context) {
		super(context);
	}

	@Override
	public Double convert(Double input) {
		// SI multiplies by 1; for SI_US_GAL, 10.0 litres becomes 2.64172.
		return volumeFactors.get(getMeasurementSystem()) * input;
	}
}
