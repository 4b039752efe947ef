package com.qq.e.comm.pi;

/** Stand-in for a GDT SDK internal type, named only as the result of UnifiedInterstitialAD.a(...). */
public interface UIADI {
}
