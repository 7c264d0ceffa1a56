package com.global.synage.nexum.Model;

/**
 * One key and value that changeFragment puts into the new fragment's arguments.
 */
public class CustomDictionary {
    private String key;
    private String value;

    public CustomDictionary(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
