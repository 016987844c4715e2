/*
 * Converts kilograms to pounds for the US and imperial systems and returns the input unchanged for
 * the others.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;

public class ImperialWeightConverter extends MeasurementConverter<Double, Double> {
	public ImperialWeightConverter(Context context) {
		super(context);
	}

	@Override
	public Double convert(Double input) {
		if (getMeasurementSystem() == MeasurementSystem.US
				|| getMeasurementSystem() == MeasurementSystem.IMPERIAL) {
			// 10.0 kg becomes 22.0462 lb.
			return input * 2.204620;
		} else {
			return input;
		}
	}
}
