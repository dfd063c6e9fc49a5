package com.hyphenate;

/**
 * Stand-in for the vendor IM SDK's callback (the SDK can't be had here): the answer of an IM call.
 */
public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
