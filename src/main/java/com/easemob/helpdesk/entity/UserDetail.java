/*
 * User profile kept as flat public fields: identity, contact details, channel info, message count
 * and timestamps. Dates are longs, chatGroupId is an int here, and sex is an int code whose values
 * this class does not define.
 */
package com.easemob.helpdesk.entity;

public class UserDetail {
    public String uri;
    public String techChannelType;
    public int tenantId;
    public String techChannelInstanceId;
    public String userId;
    public long createDateTime;
    public String nicename;
    public String email;
    public String weixin;
    public String phone;
    public String description;
    public int chatGroupId;
    public String userType;
    public int sex;

    public String trueName;
    public String username;
    public String qq;
    public String company;
    public long sendMessageCount;
    public long lastUpdateDateTime;
    public String techChannelInfo;
}
