/*
 * Two public strings, id and uri, both null until assigned.
 */
package com.easemob.helpdesk.entity;

public class ChatRoomContext {
	public String id;
	public String uri;
}
