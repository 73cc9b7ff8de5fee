/*
 * A name/value pair used as one OAuth or query parameter; it has no setters, and the no-arg
 * constructor leaves both fields null.
 */
package com.belredex.net;

public class HyParameter {
    private String name;
    private String value;

    public HyParameter() {
    }

    public HyParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
