package com.torberel.news360app.network.command;

import android.content.Context;

import com.torberel.news360app.tools.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base network command. Subclasses override the hooks they need, and the defaults describe a
 * command that has no URL, does no caching and accepts no result.
 */
public class Command {
    public enum State {
        INITIAL, ERROR, LOADING, LOADED, PARSING, PARSED,
    }

    private State state;

    /**
     * Sets command state
     * @param state command state
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Returns command state
     * @return command state
     */
    public State getState() {
        return state;
    }

    /**
     * Returns GET URL for command
     * @param context Context
     * @return url
     */
    public String getUrl(Context context) {
        return url(context);
    }

    /**
     * Returns POST URL for command
     * @param context Context
     * @return url
     */
    public String postUrl(Context context) {
        return url(context);
    }

    /**
     * Returns DELETE URL for command
     * @param context Context
     * @return url
      */
    public String deleteUrl(Context context) {return url(context); }

    /**
     * Returns PUT URL for command
     * @param context Context
     * @return url
     */
    public String putUrl(Context context) {return url(context); }

    /**
     * Returns base headers for command
     * @param context Context
     * @return http headers, default list has gzip header
     */
    public List<Header> headers(Context context) {
        // A new list on every call, so subclasses may append to it without changing other
        // requests.
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Accept-Encoding", "gzip"));
        return headers;
    }

    /**
     * Returns GET headers for command
     * @param context Context
     * @return http headers
     */
    public List<Header> getHeaders(Context context) {
        return headers(context);
    }

    /**
     * Returns POST headers for command
     * @param context Context
     * @return http headers
     */
    public List<Header> postHeaders(Context context) {
        return headers(context);
    }

    /**
     * Returns DELETE headers for command
     * @param context Context
     * @return http headers
     */
    public List<Header> deleteHeaders(Context context) {
        return headers(context);
    }

    /**
     * Returns PUT headers for command
     * @param context Context
     * @return http headers
     */
    public List<Header> putHeaders(Context context) {
        return headers(context);
    }

    /**
     * Returns data to perform POST request
     * @return post data
     */
    public String postData() {
        return null;
    }

    /**
     * Returns data to perform PUT request
     * @return put data
     */
    public String putData() { return null; }

    /**
     * Returns value indicating whether data from POST request should be stored to cache.
     * @return true - store into cache, otherwise - false
     */
    public boolean isPostCache() {
        return false;
    }

    /**
     * Returns cache identifier for command, MD5 hash of the URL.
     * @param context Context
     * @return identifier
     */
    public String getCacheIdentifier(Context context) {
        // Depends on url(); with the default null URL the result rests on how StringUtil.md5
        // treats null.
        return StringUtil.md5(url(context));
    }

    /**
     * Returns command cache interval, 0 by default
     * @return interval
     */
    public float getCacheInterval() {
        // A zero interval is passed to the cache as the validity of entries for this command.
        return 0;
    }

    /**
     * Returns command timeout, default is 30
     * @return timeout
     */
    public float getTimeout() {
        return 30.0f;
    }

    /**
     * Tells the command to process data after loading
     * @param data loaded data
     * @return false if data are incorrect, otherwise true
     */
    public boolean processData(byte[] data) {
        // The default returns false, so a command that overrides nothing reports every response as
        // incorrect.
        return false;
    }

    /**
     * Tells the command to process HTTP headers after loading
     * @param headers HTTP headers
     * @param statusCode HTTP status code
     * @return false if HTTP headers are incorrect, otherwise true
     */
    public boolean processHeaders(Header[] headers, int statusCode) {
        return false;
    }

    /**
     * Returns to process http headers result value, false by default.
     * @return true - if must process to headers, otherwise - false
     */
    public boolean shouldProcessHeaders() {
        return false;
    }

    /**
     * Tells the command to process data after loading get result
     * @param data loaded data
     * @return false if data are incorrect, otherwise true
     */
    public boolean processGetData(byte[] data) {
        return false;
    }

    /**
     * Tells the command to process http headers after loading get result
     * @param headers HTTP headers
     * @param statusCode status HTTP code
     * @return false if HTTP headers are incorrect, otherwise true
     */
    public boolean processGetHeaders(Header[] headers, int statusCode) {
        return false;
    }

    /**
     * Tells the command to process data after loading post result
     * @param data loaded data
     * @return false if data are incorrect, otherwise true
     */
    public boolean processPostData(byte[] data) {
        return false;
    }

    /**
     * Tells the command to process http headers after loading post result
     * @param headers HTTP headers
     * @param statusCode status HTTP code
     * @return false if HTTP headers are incorrect, otherwise true
     */
    public boolean processPostHeaders(Header[] headers, int statusCode) {
        return false;
    }

    /**
     * Tells the command to process data after loading delete result
     * @param data loaded data
     * @return false if data are incorrect, otherwise true
     */
    public boolean processDeleteData(byte[] data) {
        return false;
    }

    /**
     * Tells the command to process http headers after loading delete result
     * @param headers HTTP headers
     * @param statusCode status HTTP code
     * @return false if HTTP headers are incorrect, otherwise true
     */
    public boolean processDeleteHeaders(Header[] headers, int statusCode) {
        return false;
    }

    /**
     * Tells the command to process data after loading put result
     * @param data loaded data
     * @return false if data are incorrect, otherwise true
     */
    public boolean processPutData(byte[] data) {
        return false;
    }

    /**
     * Tells the command to process http headers after loading put result
     * @param headers HTTP headers
     * @param statusCode status HTTP code
     * @return false if HTTP headers are incorrect, otherwise true
     */
    public boolean processPutHeaders(Header[] headers, int statusCode) {
        return false;
    }

    /**
     * Tells the command to process GET exception
     * @param ex exception
     * @return false if data are incorrect, otherwise true
     */
    public boolean processGetError(Exception ex) {
        return false;
    }

    /**
     * Tells the command to process DELETE exception
     * @param ex exception
     * @return false if data are incorrect, otherwise true
     */
    public boolean processDeleteError(Exception ex) {
        return false;
    }

    /**
     * Tells the command to process PUT exception
     * @param ex exception
     * @return false if data are incorrect, otherwise true
     */
    public boolean processPutError(Exception ex) {
        return false;
    }

    /**
     * Tells the command to process POST exception
     * @param ex exception
     * @return false if data are incorrect, otherwise true
     */
    public boolean processPostError(Exception ex) {
        return false;
    }

    /**
     * Tells the command to process exception
     * @param ex exception
     * @return false if data are incorrect, otherwise true
     */
    public boolean processError(Exception ex) {
        return false;
    }

    /**
     * Returns statistics action for command
     * @return action
     */
    public String getStatisticsAction() {
        return null;
    }

    /**
     * Returns statistics group for command
     * @return group
     */
    public String getStatisticsGroup() {
        return null;
    }

    /**
     * Tells the command an execution time after executing
     * @param executionTime execution time
     */
    public void onExecuted(long executionTime) {}

    /**
     * Returns URL for command
     * @param context Context
     * @return url
     */
    public String url(Context context) {
        return null;
    }

    /**
     * Returns null on bad encoding or malformed JSON; callers must check. A null data array is not
     * caught here.
     */
    protected JSONObject parseJSON(byte[] data) {
        JSONObject json = null;
        try {
            String jsonData = new String(data, encoding());
            json = new JSONObject(jsonData);
        }
        catch (UnsupportedEncodingException ex) {}
        catch (JSONException ex) {}
        return json;
    }

    /**
     * Subclasses may override this to decode the response bytes with another charset in parseJSON.
     */
    protected String encoding() {
        return "UTF-8";
    }
}
