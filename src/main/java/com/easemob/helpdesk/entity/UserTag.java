/*
 * Tag id and name for a visitor user id, plus a checked flag.
 */
package com.easemob.helpdesk.entity;

public class UserTag {
    public String visitorUserId;
    public int userTagId;
    public int tenantId;
    public String tagName;
    public boolean checked;
}
