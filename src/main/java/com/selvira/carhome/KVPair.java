/*
 * Pairs a key name with a data type code such as the four string, boolean, int and long constants;
 * the class has no setters, so both stay as constructed.
 */
package com.selvira.carhome;

public class KVPair {
    public static final String kDataTypeString = "xs";
    public static final String kDataTypeBoolean = "xb";
    public static final String kDataTypeInt = "xi";
    public static final String kDataTypeLong = "xl";

    private String key = null;
    private String dataType = null;

    public KVPair(String k, String t) {
        this.key = k;
        this.dataType = t;
    }

    String getDataType() {
        return dataType;
    }

    String getKey() {
        return key;
    }

    public static KVPair makePair(String k, String t) {
        return new KVPair(k, t);
    }
}
