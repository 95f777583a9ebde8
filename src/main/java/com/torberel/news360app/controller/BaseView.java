/*
 * Lets a view be handed the presenter of type T that drives it.
 */
package com.torberel.news360app.controller;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
