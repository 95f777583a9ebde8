/*
 * Groups shared constant values: HTTP status codes, image mode numbers, delay values, Android
 * API-level flags and an email pattern. Everything here is a static field.
 */
package com.torberel.news360app.tools;

import android.os.Build;

public final class Constants {
	
	public static final String MODEL_LOG_TAG = "com.torberel.model";
	
	public static final int HTTP_RESPONSE_OK = 200;
	public static final int HTTP_RESPONSE_CREATED = 201;
	public static final int HTTP_RESPONSE_MAIL_ACCOUNT_ERROR = 403;
	public static final int HTTP_RESPONSE_REDIRECT = 302;
	public static final int HTTP_RESPONSE_USER_NOT_EXISTS = 409;
	public static final int HTTP_RESPONSE_PERSONALIZATION_NOT_COMPLETED = 408;
	public static final int HTTP_MOVED_PERMANENTLY = 301;
	public static final int HTTP_GONE_ERROR = 410;
	public static final int HTTP_RETRY_ERROR = 449;
    public static final int HTTP_INVALID_PIN = 464;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_TOO_MANY_REQUESTS = 429;

    /**
     * The two IMAGE_MODE values are not final, so any code can reassign them at run time.
     */
    public static int IMAGE_MODE_LONGRECT = 194;
    public static int IMAGE_MODE_SMALLRECT = 196;

    public static final int TABLET_IMPRESSIONS_DELAY = 3000;
    public static final int TV_IMPRESSIONS_DELAY = 2000;
    public static final int SMART_IMPRESSIONS_DELAY = 750;

    /**
     * Each SUPPORT_ flag is evaluated once, when the class is initialized, by comparing
     * Build.VERSION.SDK_INT with the named version code. It is true on that release and every
     * later one.
     */
    public static final boolean SUPPORT_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean SUPPORT_NOUGAT_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean SUPPORT_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean SUPPORT_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean SUPPORT_KIT_KAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean SUPPORT_JELLY_BEAN_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean SUPPORT_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean SUPPORT_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final String EMAIL_REGEXP = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$";

    /**
     * The constructor is package-private, so code in this package can still create an instance
     * even though every member is static.
     */
    Constants() {
    }
}
