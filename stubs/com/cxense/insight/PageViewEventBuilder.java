// Stand-in for the Cxense Insight SDK (not served by any registry): only the members this app calls.
package com.cxense.insight;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of a page view: its location and any custom parameters.
 */
public class PageViewEventBuilder {
    private final Map<String, String> parameters = new HashMap<>();

    public PageViewEventBuilder setLocation(String location) {
        parameters.put("location", location);
        return this;
    }

    public PageViewEventBuilder setCustomParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(parameters);
    }
}
