/*
 * A name with a visitor user count and a double percent value.
 */
package com.easemob.helpdesk.entity;

public class VisitorLoadEntity {
    public String name;
    public int visitorUserCount;
    public double percent;
}
