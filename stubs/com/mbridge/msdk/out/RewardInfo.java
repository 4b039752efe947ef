package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's reward info passed on close (the code reads none of it). */
public class RewardInfo {
}
