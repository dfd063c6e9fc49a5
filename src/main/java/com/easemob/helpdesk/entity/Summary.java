/*
 * Serializable tag with id, name, integer color, root name and parent id.
 */
package com.easemob.helpdesk.entity;

import java.io.Serializable;

public class Summary implements Serializable {
    public int id;
    public String name;
    public int color;
    public String rootName;
    public int parentId;
}
