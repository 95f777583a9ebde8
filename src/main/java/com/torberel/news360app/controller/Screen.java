/*
 * Exposes two strings for a screen: its name and its view title.
 */
package com.torberel.news360app.controller;

public interface Screen {

    String getScreenName();

    String getViewTitle();

}
