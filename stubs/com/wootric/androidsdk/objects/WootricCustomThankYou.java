// Stand-in for the Wootric survey SDK (not served for the support library): only the members this app calls.
package com.wootric.androidsdk.objects;

public class WootricCustomThankYou {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
