/*
 * Flattens the category tree JSON into a list of CategoryTreeEntity in depth-first pre-order. It
 * recurses into each node's subCategorys array. The shared instance holds no state, so one
 * instance serves every caller.
 */
package com.easemob.helpdesk.utils;

import com.easemob.helpdesk.entity.CategoryTreeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the tenant's session category tree.
 */
public class CategoryTreeUtils {
    private static final String TAG = CategoryTreeUtils.class.getSimpleName();
    private static final CategoryTreeUtils instance = new CategoryTreeUtils();

    public static CategoryTreeUtils getInstance() {
        return instance;
    }

    /**
     * Every node of the tree in {"data":[...]}, each parent before its subCategorys. Unreadable
     * JSON gives an empty list.
     */
    public List<CategoryTreeEntity> getAllEntities(String json) {
        List<CategoryTreeEntity> list = new ArrayList<CategoryTreeEntity>();
        try {
            // The list is filled in place. If a later node fails to parse, the nodes already added
            // are still returned; a missing "data" returns an empty list.
            addAll(new JSONObject(json).getJSONArray("data"), list);
        } catch (JSONException e) {
            EMLog.e(TAG, "getAllEntities:" + e.getMessage());
        }
        return list;
    }

    private void addAll(JSONArray nodes, List<CategoryTreeEntity> list) throws JSONException {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            CategoryTreeEntity entity = new CategoryTreeEntity();
            // id is required and getLong throws when it is missing. Every other field falls back
            // to opt defaults: 0, "" or false.
            entity.id = node.getLong("id");
            entity.parentId = node.optLong("parentId");
            entity.tenantId = node.optLong("tenantId");
            entity.name = node.optString("name");
            entity.description = node.optString("description");
            entity.rootName = node.optString("rootName");
            entity.color = node.optLong("color");
            entity.createDateTime = node.optString("createDateTime");
            entity.lastUpdateDateTime = node.optString("lastUpdateDateTime");
            entity.deleted = node.optBoolean("deleted");
            JSONArray children = node.optJSONArray("subCategorys");
            // An empty subCategorys array counts as having no children.
            entity.hasChildren = children != null && children.length() > 0;
            list.add(entity);
            if (entity.hasChildren) {
                // Children follow their parent directly: [A{subCategorys:[B,C]}, D] gives A, B, C,
                // D.
                addAll(children, list);
            }
        }
    }
}
