/*
 * Base class for unit conversions: the constructor reads the app's metric type setting once and
 * maps its code to a measurement system, and subclasses branch on getMeasurementSystem.
 */
package com.jalberix.ordermanagement.display;

import android.content.Context;
import android.util.Log;

import com.jalberix.ordermanagement.OrderApp;

public abstract class MeasurementConverter<I, O> implements Converter<I, O> {
	public enum MeasurementSystem {
		SI(0),
		US(1),
		IMPERIAL(2),
		SI_US_GAL(3);

		final int code;

		MeasurementSystem(int code) {
			this.code = code;
		}

		static MeasurementSystem fromCode(int code) {
			for (MeasurementSystem ms : MeasurementSystem.values()) {
				if (ms.code == code) {
					return ms;
				}
			}
			throw new IllegalArgumentException(String.format("There is no such measurement type. [type = %d]", code));
		}
	}

	private MeasurementSystem measurementSystem;

	public MeasurementConverter(Context context) {
		try {
			// The setting is read only at construction, so an instance keeps its system after the
			// setting changes; an unknown code is logged and treated as SI.
			measurementSystem = MeasurementSystem.fromCode(
					OrderApp.getSettingsStore(context.getApplicationContext())
							.getMetricType()
			);
		} catch (IllegalArgumentException e) {
			Log.e(getClass().getSimpleName(), "Wrong measurement!", e);
			measurementSystem = MeasurementSystem.SI;
		}
	}

	public MeasurementSystem getMeasurementSystem() {
		return measurementSystem;
	}
}
