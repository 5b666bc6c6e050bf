/*
 * Holds two strings in package-private fields, set once by the constructor.
 */
package com.lorleto.provider.utils;

public class StringPair {
    String first;
    String second;

    public StringPair(String first, String second) {
        this.first = first; this.second = second;
    }
}
