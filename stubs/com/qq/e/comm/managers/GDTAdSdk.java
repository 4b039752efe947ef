package com.qq.e.comm.managers;

import android.content.Context;

/** Stand-in for the GDT (Tencent Ads) SDK entry point: init has nothing to set up. */
public class GDTAdSdk {

    public static void init(Context context, String appId) {
    }
}
