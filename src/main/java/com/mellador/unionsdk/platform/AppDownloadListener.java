package com.mellador.unionsdk.platform;

/**
 * Download listener CsjAdPlatform registers on its CSJ ads (setDownloadListener) for ads that
 * download an app. The CSJ stand-in accepts any object and never calls back, so it has no
 * callbacks yet.
 */
public class AppDownloadListener {
}
