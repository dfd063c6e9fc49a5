/*
 * Pairs a day string with a message count; the empty constructor leaves day null and count zero.
 */
package com.easemob.helpdesk.entity;

public class MessageCountOfSetting {
    public String day;
    public int messageCount;

    public MessageCountOfSetting(String day, int messageCount) {
        this.day = day;
        this.messageCount = messageCount;
    }

    public MessageCountOfSetting() {
    }
}
