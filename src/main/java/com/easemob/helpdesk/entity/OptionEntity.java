/*
 * Holds one tenant option as strings plus an int tenantId, with a getter and setter per field and
 * no checks on any value.
 */
package com.easemob.helpdesk.entity;

/**
 * One tenant option, such as allowAgentChangeMaxSessions.
 */
public class OptionEntity {
    /**
     * The identifier is kept as text, not a number.
     */
    private String optionId;
    private String optionName;
    /**
     * Kept as raw text; callers convert the value to whatever type the option needs.
     */
    private String optionValue;
    /**
     * Creation and update times stay as the given text; nothing here parses them.
     */
    private String createDateTime;
    private int tenantId;
    private String lastUpdateDateTime;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getLastUpdateDateTime() {
        return lastUpdateDateTime;
    }

    public void setLastUpdateDateTime(String lastUpdateDateTime) {
        this.lastUpdateDateTime = lastUpdateDateTime;
    }
}
