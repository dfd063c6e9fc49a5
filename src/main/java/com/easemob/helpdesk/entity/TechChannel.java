/*
 * Serializable channel record with tenant id, channel id, name and type.
 */
package com.easemob.helpdesk.entity;

import java.io.Serializable;

public class TechChannel implements Serializable {
    public int tenantId;
    public int techChannelId;
    public String name;
    public String techChannelType;
}
