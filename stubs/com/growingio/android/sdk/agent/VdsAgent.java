package com.growingio.android.sdk.agent;

import android.view.View;

/**
 * Stand-in for the analytics SDK's agent, which can't be had here: it keeps the user it was handed
 * and sends nothing.
 */
public class VdsAgent {
    private static String userId;
    private static String tenantId;

    public static void onClick(Object listener, View view) {
    }

    public static void setUser(String userId, String tenantId) {
        VdsAgent.userId = userId;
        VdsAgent.tenantId = tenantId;
    }
}
