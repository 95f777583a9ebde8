/*
 * Gives each size a step that getScaledFontSize multiplies by dpi and adds to the default size;
 * for example, Large with default 14 and dpi 2 gives 14 + 1*2 = 16.
 */
package com.torberel.news360app.settings;

public enum FontSize {
	XSmall(-2),
    Small(-1),
    Normal(0),
    Large(1),
	XLarge(2),
    XXLarge(3),
	XXXLarge(4);
	
	private final int scaleFactor;
	
	private FontSize(int scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
	
	public int getScaledFontSize(int defaultFontSize, int dpi) {
		return defaultFontSize + scaleFactor * dpi;
	}
}
