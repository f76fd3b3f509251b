/*
 * A plain holder pairing a column name with a string value, both null until set.
 */
package com.lordanix.util2.dbftool.lang;

/**
 * @ClassName: Relation
 */
public class Relation {
    private String columnName;
    private String value;

    public String getColumnName() {
        return columnName;
    }

    public String getValue() {
        return value;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
