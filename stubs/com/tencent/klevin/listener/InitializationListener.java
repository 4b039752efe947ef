package com.tencent.klevin.listener;

/** Stand-in for the Klevin ad SDK's init callbacks. */
public interface InitializationListener {
    void onError(int code, String message);

    void onSuccess();
}
