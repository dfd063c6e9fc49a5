/*
 * Serializable category node that nests recursively through subCategorys. A node carries a
 * parentId value and its own child list, and hasChildren is a stored flag that is not derived from
 * that list.
 */
package com.easemob.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryTreeEntity implements Serializable {

	public long id;
	public long parentId;
	public long tenantId;
	public String name;
	public String description;
	public String rootName;
	public long color;
	public String createDateTime;
	public String lastUpdateDateTime;
	public boolean hasChildren;
	public boolean deleted;
	public List<CategoryTreeEntity> subCategorys;

}
