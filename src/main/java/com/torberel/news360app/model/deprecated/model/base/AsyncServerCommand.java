/*
 * Abstract base for HTTP server commands. It holds the request settings (method, content type,
 * charset, body), the load and cache flags, the error type, the response code and the load time.
 * Subclasses supply getUrl, which the cache hash and toString build on. getHttpHeaders always adds
 * a User-Agent, then either the v3 or the v5 header set, chosen by isV3Command. State survives
 * both Parcel and Java serialization, except the two transient fields.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.net.Android22HttpClient;
import com.torberel.news360app.model.deprecated.net.HttpClient;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class AsyncServerCommand implements Parcelable, Serializable {

    /**
     * Codes stored in requestMethod. The constructor defaults to GET.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int DELETE = 3;

    private static final long serialVersionUID = 3317146044518465839L;

    /**
     * The ordinal goes into the Parcel, so reordering or inserting constants changes how parcelled
     * commands decode.
     */
    public enum ErrorType {
        NO_ERROR,
        SERVER_ERROR,
        ACTION_CANCELLED_ERROR,
        INVALID_SERVER_OBJECT_ERROR,
        SOCKET_TIMEOUT_ERROR,
        UNKNOWN_HOST_ERROR,
        UNKNOWN_ERROR
    }

    private ErrorType errorType = ErrorType.NO_ERROR;
    private boolean displacingCache;
    private boolean isLoaded;
    /**
     * Neither Java serialization nor the Parcel keeps this flag, so a restored command reports
     * false.
     */
    private transient boolean isLoading;
    private boolean forceReload;
    private boolean forceLoadFromStorage;
    private boolean loadedFromStorage;
    private boolean loadedFromCache;

    private int responseCode;

    private String contentType;
    private String charset;
    private String httpBody;

    private int requestMethod;
    private String trackingCode;

    /**
     * Epoch time until setLoadedTime is called.
     */
    private Date loadedTime = new Date(0);

    /**
     * Computed on the first v3 header build and reused until
     * cleanGeneratedArticleReadingStatistics clears it.
     */
    private transient String generatedArticleReadingStatistics;

    public AsyncServerCommand() {
        setRequestMethod(GET);
        setLoaded(false);
        setLoading(false);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any new field must be
     * added at the same spot in both.
     */
    public AsyncServerCommand(Parcel parcel) {
        isLoaded = parcel.readByte() != 0;
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        errorType = ErrorType.values()[parcel.readInt()];
        loadedTime = new Date(parcel.readLong());
        responseCode = parcel.readInt();
        requestMethod = parcel.readInt();
        displacingCache = parcel.readByte() != 0;
        forceReload = parcel.readByte() != 0;
        forceLoadFromStorage = parcel.readByte() != 0;
        loadedFromStorage = parcel.readByte() != 0;
        loadedFromCache = parcel.readByte() != 0;
        contentType = parcel.readString();
        httpBody = parcel.readString();
        charset = parcel.readString();
        trackingCode = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as one byte, 1 or 0.
        dest.writeByte((byte) (isLoaded ? 1 : 0));
        dest.writeInt(errorType.ordinal());
        // loadedTime must be non-null here, or getTime throws NullPointerException.
        dest.writeLong(loadedTime.getTime());
        dest.writeInt(responseCode);
        dest.writeInt(requestMethod);
        dest.writeByte((byte) (displacingCache ? 1 : 0));
        dest.writeByte((byte) (forceReload ? 1 : 0));
        dest.writeByte((byte) (forceLoadFromStorage ? 1 : 0));
        dest.writeByte((byte) (loadedFromStorage ? 1 : 0));
        dest.writeByte((byte) (loadedFromCache ? 1 : 0));
        // These strings may be null, which Parcel.writeString accepts.
        dest.writeString(contentType);
        dest.writeString(httpBody);
        dest.writeString(charset);
        dest.writeString(trackingCode);
    }

    /**
     * Feeds getCacheUniqueHash and toString as well as the request.
     */
    public abstract String getUrl(Context context);

    /**
     * Empty hook. Subclasses override it to react to the exception passed in after a load.
     */
    public void afterLoad(Exception e) {
    }

    public boolean isV3Command() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Subclasses override this to change the default timeout value.
     */
    public float getSoTimeout() {
        return 30;
    }

    public void prepareRequest(Object httpRequest) {
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * A null errorType is treated as no error.
     */
    public boolean isError() {
        return errorType != null && errorType != ErrorType.NO_ERROR;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void setHttpBody(String httpBody) {
        this.httpBody = httpBody;
    }

    public String getHttpBody() {
        return httpBody;
    }

    public void setDisplacingCache(boolean displacingCache) {
        this.displacingCache = displacingCache;
    }

    public boolean isDisplacingCache() {
        return displacingCache;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    /**
     * The hash depends only on the URL, so two commands with the same URL share one cache key. For
     * example, dislikes for different article ids get different keys.
     */
    public String getCacheUniqueHash(Context context) {
        return StringUtil.md5(getUrl(context));
    }

    public void setForceLoadFromStorage(boolean forceLoadFromStorage) {
        this.forceLoadFromStorage = forceLoadFromStorage;
    }

    public boolean isForceLoadFromStorage() {
        return forceLoadFromStorage;
    }

    public boolean isLoadedFromStorage() {
        return loadedFromStorage;
    }

    public void setLoadedFromStorage(boolean loadedFromStorage) {
        this.loadedFromStorage = loadedFromStorage;
    }

    public boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    public void setLoadedFromCache(boolean loadedFromCache) {
        this.loadedFromCache = loadedFromCache;
    }

    public void setLoadedTime(Date date) {
        loadedTime = date;
    }

    public Date getLoadedTime() {
        return loadedTime;
    }

    protected String getUID(Context context) {
        return getSettingsManager(context).getUID();
    }

    private SettingsManager getSettingsManager(Context context) {
        return SettingsManager.getInstance(context);
    }

    public HttpClient getHttpClient(Context context) {
        return new Android22HttpClient(context);
    }

    /**
     * The v3 and v5 header sets exclude each other, and User-Agent always comes first.
     */
    public Header[] getHttpHeaders(Context context) {
        List<Header> headers = new ArrayList<>();

        headers.add(new BasicHeader("User-Agent", getUserAgentString(context)));
        if (isV3Command()) {
            fillV3Headers(headers, context);
        } else {
            fillV5Headers(headers, context);
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private void fillV3Headers(List<Header> headers, Context context) {
        // Sends the process-wide session UUID unless a subclass turns useSessionUUID off.
        if (useSessionUUID()) {
            headers.add(new BasicHeader("NSID", GlobalDefs.sessionUUID));
        }
        headers.add(new BasicHeader("device-time", DeviceManager.getDeviceTimeForRequestHeader()));

        // A null result leaves the field null, so the statistics are asked for again on the next
        // header build.
        if (generatedArticleReadingStatistics == null) {
            generatedArticleReadingStatistics = ArticleStatistics.getInstance(context).getArticleReadingStatistics();
        }

        // The NUsage header is left out when there are no statistics.
        if (generatedArticleReadingStatistics != null) {
            headers.add(new BasicHeader("NUsage", generatedArticleReadingStatistics));
        }
    }

    private void fillV5Headers(List<Header> headers, Context context) {
        // Each entry in the HeadersManager map becomes one header, unchanged.
        Map<String, String> v5headers = getHeadersManager().getV5Headers();
        for (Map.Entry<String, String> entry : v5headers.entrySet()) {
            headers.add(new BasicHeader(entry.getKey(), entry.getValue()));
        }
    }

    protected HeadersManager getHeadersManager() {
        return HeadersManager.getInstance();
    }

    protected String getUserAgentString(Context context) {
        String lang = Locale.getDefault().getLanguage();
        DeviceManager deviceManager = DeviceManager.getInstance(context);
        CharSequence appLabel = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        // Produces "<label> for <targetDevices>/<versionName> (<model>; Android <osVersion>;
        // <lang>)". For example, lang is "en" under an English default locale.
        return String.format("%s for %s/%s (%s; Android %s; %s)", appLabel, deviceManager.targetDevices,
                deviceManager.appVersionName, deviceManager.getFullModelName(),
                deviceManager.osVersion, lang);
    }

    /**
     * Returning false leaves the NSID header out of v3 requests.
     */
    public boolean useSessionUUID() {
        return true;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getGeneratedArticleReadingStatistics() {
        return generatedArticleReadingStatistics;
    }

    /**
     * The next v3 header build then fetches the statistics again.
     */
    public void cleanGeneratedArticleReadingStatistics() {
        generatedArticleReadingStatistics = null;
    }

    public String toString(Context context) {
        // Gives the simple class name, identity hash and URL, such as "(PushDislikeCommand@1234,
        // <url>)".
        return "(" + StringUtil.getClassSimpleName(this) + "@" + hashCode() + ", " + getUrl(context) + ")";
    }

    /**
     * The result type T is inferred from the call site, so the caller must ask for this command's
     * own type.
     */
    public <T extends Parcelable> T copy(){
        return ParcelUtils.copy(this);
    }
}
