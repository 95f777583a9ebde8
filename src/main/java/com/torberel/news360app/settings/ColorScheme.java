/*
 * Lists the colour schemes a reader can pick; SettingsManager saves the choice by ordinal, so the
 * order of the constants matters.
 */
package com.torberel.news360app.settings;

public enum ColorScheme {
	Light,
	Dark,
	Sepia
}
