package com.lanrera.fullmp3.tatadev;

import android.graphics.Color;

/**
 * Parses the colour strings of the screen settings ("#rrggbb", "#aarrggbb" or a colour name).
 */
final class ColorParser {
	private ColorParser() {
	}

	/**
	 * Throws IllegalArgumentException for a string that is not a colour.
	 */
	static int parseColor(final String color) {
		return Color.parseColor(color);
	}
}
