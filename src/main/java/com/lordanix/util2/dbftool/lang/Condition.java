/*
 * Holds one column name, a string value and a relation code, with the codes LESSTHAN, EQUAL and
 * MORETHAN as -1, 0 and 1.
 */
package com.lordanix.util2.dbftool.lang;

/**
 * @ClassName: Condition
 */
public class Condition {
    public static final int LESSTHAN = -1;
    public static final int EQUAL = 0;
    public static final int MORETHAN = 1;

    private String columnName;
    private String columnValue;
    /**
     * Left unset, this is 0, which is the same as EQUAL.
     */
    private int relation;

    public String getColumnName() {
        return columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public int getRelation() {
        return relation;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

}
