package com.mbridge.msdk;

/** Stand-in for the Mintegral SDK's constants: only the debug switch the code sets. */
public class MBridgeConstans {
    public static boolean DEBUG;
}
