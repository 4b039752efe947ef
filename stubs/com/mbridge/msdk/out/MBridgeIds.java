package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's ad ids passed to every callback (the code reads none of them). */
public class MBridgeIds {
}
