package com.easemob.helpdesk.entity;

/**
 * A quick-reply message inside its group.
 */
public class ShortCutEntity {
    public long groupId;
    public long shortCutMessageId;
    public long tenantId;
    public String message;
}
