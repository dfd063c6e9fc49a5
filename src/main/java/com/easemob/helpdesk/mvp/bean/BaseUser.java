/*
 * Serializable holder of public user profile fields that EMUser extends; it carries no behaviour
 * of its own.
 */
package com.easemob.helpdesk.mvp.bean;

import java.io.Serializable;

public class BaseUser implements Serializable{
    public String userId;
    public String nicename;
    public String username;
    public String trueName;
    public String avatar;
    public String userType;
    public String onLineState;
    public String mobilePhone;
    public long tenantId;
}
