/*
 * Lazily creates and hands out one shared SMSModel holding a mutable list of phone number strings.
 */
package com.selvira.carhome.model;

import java.util.ArrayList;

public class SMSModel
{
    public static SMSModel sInstance = null;
    public ArrayList<String> phoneArrayList = new ArrayList<>();


    private SMSModel()
    {

    }

    public static SMSModel getInstance()
    {
        // Created on the first call; every later call returns that same object.
        if (sInstance == null)
            sInstance = new SMSModel();
        return sInstance;
    }
}
