/*
 * Converts kilometres to miles when the stored system is US or imperial; every other system
 * returns the input unchanged.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;

public class ImperialDistanceConverter extends MeasurementConverter<Double, Double> {
	public ImperialDistanceConverter(Context context) {
		super(context);
	}

	@Override
	public Double convert(Double input) {
		if (getMeasurementSystem() == MeasurementSystem.US
				|| getMeasurementSystem() == MeasurementSystem.IMPERIAL) {
			// There are 1.609344 km in a mile, so 16.09344 becomes 10.0.
			return input / 1.609344;
		} else {
			return input;
		}
	}
}
