/*
 * Single-method mapping from an input value to a display value.
 */
package com.jalberix.ordermanagement.display;

public interface Converter<I, O> {
	O convert(I input);
}
