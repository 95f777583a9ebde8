/*
 * Contract for presenters with a start step and a destroy step.
 */
package com.torberel.news360app.controller;

public interface BasePresenter {

    void start();

    void destroy();

}
