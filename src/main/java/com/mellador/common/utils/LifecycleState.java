/*
 * Stages of the SDK start flow; ordinal() follows the declaration order, with LAUNCH first.
 */
package com.mellador.common.utils;

/**
 * Where the SDK start flow is, as SdkInitializer reports it to ActivityTracker.
 */
public enum LifecycleState {
    LAUNCH, INIT, SPLASH, GAME_START
}
