package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ/GroMore ad SDK's dislike (close) feedback of an express ad. */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
