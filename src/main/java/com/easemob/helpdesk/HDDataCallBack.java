package com.easemob.helpdesk;

/**
 * Answer of one server call. Implementations are called on the thread that finished the request,
 * not on the main thread.
 */
public abstract class HDDataCallBack<T> {

    public abstract void onSuccess(T value);

    public abstract void onError(int error, String errorMsg);

    /**
     * The server answered 401: the session token is no longer valid.
     */
    public abstract void onAuthenticationException();

    /**
     * Transfer progress in percent; most callers have no use for it.
     */
    public void onProgress(int progress) {
    }
}
