package com.mellador.unionsdk.platform;

/**
 * Download listener CsjAdPlatform registers on its CSJ ads (setDownloadListener) for ads that
 * download an app.
 */
public class AppDownloadListener {
}
