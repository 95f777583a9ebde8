/*
 * Lets commands parse their data from a stream, which BaseHandler feeds from network responses and
 * cache entries.
 */
package com.torberel.news360app.model.deprecated.model.base;

import java.io.InputStream;

public interface Loadable {

    void loadFromStream(InputStream stream);
}
