package com.selvira.carhome.model;

import java.util.ArrayList;

public class SMSModel
{
    public static SMSModel mVideoData = null;
    public ArrayList<String> phoneArrayList = new ArrayList<>();


    private SMSModel()
    {

    }

    /**
     * Creates the shared instance on first call; every later call returns that same object.
     */
    public static SMSModel getInstance()
    {
        if (mVideoData == null)
            mVideoData = new SMSModel();
        return mVideoData;
    }
}
