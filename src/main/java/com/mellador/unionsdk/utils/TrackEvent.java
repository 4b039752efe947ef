/*
 * The constants mix upper snake case and camel case; each spelling must stay exact, because
 * renaming a constant changes the string the game compares against.
 */
package com.mellador.unionsdk.utils;

/**
 * Ad events handed to the game: Utils.track passes the constant's name to
 * JsEventListener.onMessage, so the names are what the game receives.
 */
public enum TrackEvent {
    INIT_SUCCESS,
    rewardVideoShow,
    rewardVideoClose,
    rewardVerified,
    rewardVideoSkipped,
    REWARD_VIDEO_FAILED,
    interstitialShow,
    interstitialClose,
    INTERSTITIAL_FAILED,
    splashShow,
    splashDismissed,
    SPLASH_FAILED,
    feedRendered,
    feedRenderFailed,
    FEED_FAILED,
    BANNER_LOADED,
    BANNER_CLOSE
}
