package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu ad SDK's permission switches: the stand-in reads no device data, so they are ignored. */
public class MobadsPermissionSettings {

    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionLocation(boolean allowed) {
    }

    public static void setPermissionStorage(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }
}
