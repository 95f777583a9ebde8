package com.torberel.news360app.controller.application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torberel.news360app.model.command.HeadersManager;

import java.util.Locale;
import java.util.Set;

public class BackendExperiment {

    public void applyRemoteConfig(HeadersManager headersManager, FirebaseRemoteConfig remoteConfig) {
        updateBackendExperimentHeader(headersManager, remoteConfig);
    }

    private void updateBackendExperimentHeader(HeadersManager headersManager, FirebaseRemoteConfig remoteConfig) {
        headersManager.putV5Header("N360-BACKEND-EXPERIMENT", getBackendExperimentHeader(remoteConfig));
    }

    private String getBackendExperimentHeader(FirebaseRemoteConfig remoteConfig) {
        final String REMOTE_CONFIG_EXPERIMENT_PREFIX = "backend_experiment_";
        String backendExperimentHeader = null;
        // Every remote config key that starts with the prefix becomes part of the header, with the
        // full key name kept.
        Set<String> experimentKeys = remoteConfig.getKeysByPrefix(REMOTE_CONFIG_EXPERIMENT_PREFIX); // get keys with "backend_experiment_" prefix
        if (experimentKeys != null && experimentKeys.size() > 0) { // if such keys exist
            StringBuilder headerBuilder = new StringBuilder();
            for (String key : experimentKeys) { // get value for each found key
                String value = remoteConfig.getString(key);
                if (value != null) { // skip keys without a value
                    // Entries take the form "key=value;", so two keys give
                    // "backend_experiment_a=1;backend_experiment_b=2;" with a trailing semicolon.
                    headerBuilder.append(String.format(Locale.US, "%s=%s;", key, value)); // append the key and its value to the header string
                }
            }
            // here we already have built the header string
            backendExperimentHeader = headerBuilder.toString();
        }
        // Null when no matching keys exist; an empty string when keys exist but none has a value.
        return backendExperimentHeader;
    }

}
