/*
 * Extends the BaseUser fields with account, status and session-limit data, and stays serializable.
 */
package com.easemob.helpdesk.mvp.bean;

import java.io.Serializable;

public class EMUser extends BaseUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public String welcomeMessage;
    public long agentNumber;
    public int maxServiceSessionCount;
    public String roles;
    public String status;
    public String lastUpdateDateTime;
    public String password;
    public String currentOnLineState;
    public String instanceId;

    /**
     * Returns only nicename, so anything that prints this object shows that name, or null when it
     * is unset.
     */
    @Override
    public String toString() {
        return nicename;
    }
}
