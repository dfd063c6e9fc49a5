/*
 * An id with two category flags, hidden and updated.
 */
package com.easemob.helpdesk.entity;

public class UserCustomInfoEntity {
	public String id;
	public boolean categoryIsHidden;
	public boolean categoryIsUpdated;
}
