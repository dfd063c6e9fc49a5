/*
 * Serializable phrase node that nests recursively through children; leaf and hasChildren are
 * separate stored flags, not computed from that list.
 */
package com.easemob.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class PhraseEntity implements Serializable {

	public long id;
	public String phrase;
	public String brief;
	public int seq;
	public String agentUserId;
	public long tenantId;
	public long parentId;
	public boolean leaf;
	public String createDateTime;
	public String lastUpdateTime;
	public boolean deleted;
	public boolean hasChildren;
	public List<PhraseEntity> children;

}
