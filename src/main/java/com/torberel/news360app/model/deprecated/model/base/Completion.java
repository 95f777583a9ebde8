/*
 * Callback receiving the owning data holder, the finished command and its error, if any.
 */
package com.torberel.news360app.model.deprecated.model.base;

public interface Completion<K extends BaseDataHolder, T extends AsyncServerCommand, S extends Exception> {

    public void completed(K owner, T command, S error);
}
