/*
 * Declares an empty class holding no constants, fields or methods.
 */
package com.jalberix.wiatag.core;

public class Constants {
}
