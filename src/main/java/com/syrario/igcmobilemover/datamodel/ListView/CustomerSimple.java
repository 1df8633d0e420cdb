/*
 * Holds a customer's id, full name and email, plus one custom column stored as a name and value
 * pair. The class only keeps what its setters are given. Until they are called, the strings are
 * null and the id is 0.
 */
package com.syrario.igcmobilemover.datamodel.ListView;

public class CustomerSimple {
    private long _id;
    private String fullName;
    private String email;
    /**
     * The column name and its value are two separate fields that are never checked against each
     * other, so callers should set both together.
     */
    private String customColumnName;
    private String customColumnValue;

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCustomColumnName() {
        return customColumnName;
    }

    public void setCustomColumnName(String customColumnName) {
        this.customColumnName = customColumnName;
    }

    public String getCustomColumnValue() {
        return customColumnValue;
    }

    public void setCustomColumnValue(String customColumnValue) {
        this.customColumnValue = customColumnValue;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
