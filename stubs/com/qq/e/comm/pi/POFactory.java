package com.qq.e.comm.pi;

/** Stand-in for a GDT SDK internal type, named only as a parameter of UnifiedInterstitialAD.a(...). */
public interface POFactory {
}
