/*
 * Stand-in for Mobile Vision's TextBlock (Google Play services, not served): one block of text
 * that the recognizer read, its lines joined by newlines.
 */
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
