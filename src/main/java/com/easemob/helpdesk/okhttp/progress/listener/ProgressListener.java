/*
 * Declares a callback for reporting transfer progress in bytes.
 */
package com.easemob.helpdesk.okhttp.progress.listener;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
