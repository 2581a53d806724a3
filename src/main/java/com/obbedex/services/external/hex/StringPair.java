package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Mutable pair of strings; both fields are public and the constructor accepts null.
 */
public class StringPair implements Serializable {
    public String first;
    public String second;

    public StringPair(String str, String str2) {
        this.first = str;
        this.second = str2;
    }
}
