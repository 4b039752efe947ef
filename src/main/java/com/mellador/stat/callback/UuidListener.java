/*
 * Callback of StatSdk.getUuidAsync; exactly one method is called, on the main thread.
 */
package com.mellador.stat.callback;

public interface UuidListener {
    void onSuccess(String uuid);

    void onFail(String msg);
}
