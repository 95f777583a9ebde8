/*
 * Base for model objects that are also server commands. loadFromStream reads the whole stream as
 * text, parses it as a JSON object and hands it to the subclass's one-argument loadFromJSON, while
 * the versioned overload does nothing unless overridden.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.os.Parcel;
import android.util.Log;

import com.torberel.news360app.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class LoadableModelObjectBase extends AsyncServerCommand implements Loadable, ModelObject {

    private static final long serialVersionUID = 4337936132325780395L;

    public LoadableModelObjectBase() {}

    public LoadableModelObjectBase(Parcel src) {
        super(src);
    }

    @Override
    public void loadFromJSON(JSONObject jsonDictionary, int apiVersion) {

    }

    @Override
    public void loadFromStream(InputStream inputStream) {
        try {
            String jsonText = readStringFromStream(inputStream);
            JSONObject jsonObject = new JSONObject(jsonText);
            loadFromJSON(jsonObject);
        } catch (Exception e) {
            // Any read, parse or subclass failure is logged and rethrown unchecked, so callers see
            // one exception type.
            Log.e("com.torberel.model", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private String readStringFromStream(InputStream inputStream)
            throws IOException {
        return StringUtil.stringFromStream(inputStream);
    }

    public static String getCorrectedJsonString(String srcString) {
        // Null or empty input yields an empty string; otherwise a new String with the same
        // characters.
        return StringUtil.isNullOrEmpty(srcString) ? "" : new String(srcString.toCharArray());
    }

}
