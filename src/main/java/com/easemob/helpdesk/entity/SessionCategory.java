/*
 * Category with an id, a name and its list of SessionCategorySub entries.
 */
package com.easemob.helpdesk.entity;

import java.util.List;

public class SessionCategory {
    public int tenantId;
    public int serviceSessionCategoryId;
    public String name;
    public List<SessionCategorySub> childList;
}
