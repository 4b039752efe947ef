package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's banner size; the stand-in banner takes the size of its layout params instead. */
public class BannerSize {

    public BannerSize(int sizeType, int width, int height) {
    }
}
