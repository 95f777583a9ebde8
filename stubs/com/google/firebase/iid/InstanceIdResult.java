// Stand-in for the Firebase Instance ID SDK (not served for the support library): only the members this app calls.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
