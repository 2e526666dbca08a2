/*
 * Declares an empty utility class with no fields, methods or state.
 */
package com.elnomex.dialoguedoodle.utils;

public class ColorUtils {
	
}
