/*
 * Subcategory entry that repeats its category's serviceSessionCategoryId beside its own
 * subcategory id.
 */
package com.easemob.helpdesk.entity;

public class SessionCategorySub {
    public int tenantId;
    public int serviceSessionCategoryId;
    public String name;
    public int serviceSessionSubcategoryId;
}
