/*
 * Lets a command ask for a tracking code and an id looked up by class type.
 */
package com.torberel.news360app.model.deprecated.model.base;

public interface AsyncCommandArguments {
    public String getTrackingCode();
    public long getIdArg(Class<?> type);
}
