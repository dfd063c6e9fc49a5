/*
 * Pairs an id with its last sequence id and a long timestamp.
 */
package com.easemob.helpdesk.entity;

public class LastSessionEntity{
	public String id;
	public long lastSeqId;
	public long timstamp;
}
