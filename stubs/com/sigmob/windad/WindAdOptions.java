package com.sigmob.windad;

/** Stand-in for the Sigmob SDK's start options (not used by the stand-in). */
public class WindAdOptions {

    public WindAdOptions(String appId, String appKey) {
    }
}
