/*
 * Serializable holder for two public mutable strings; it has no equals or hashCode beyond
 * Object's.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class StringPair implements Serializable {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
