/*
 * Changes the Robolectric class loading for the app tests so that Apache HttpClient classes come
 * from the test classpath.
 */
package com.torberel.news360app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the served Apache HttpClient outside the Android sandbox: android-all carries older
 * copies of a few of its classes, which would otherwise win.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The org.apache.http package is not loaded by the instrumenting loader, so its classes
        // come from the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
