package com.qq.e.ads.nativ;

/** Stand-in for the GDT SDK's express ad size, in dp (FULL_WIDTH / AUTO_HEIGHT: as wide / as high as the container). */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
