/*
 * Maps column names to string values in a Hashtable, and a later value for the same column
 * replaces the earlier one.
 */
package com.lordanix.util2.dbftool.lang;

import java.util.Hashtable;

/**
 * @ClassName: Record
 */
public class Record {
    private Hashtable table = null;

    public Record() {
        table = new Hashtable();
    }

    public void addRelation(Relation relation) {
        if (table.get(relation.getColumnName()) != null)
            table.remove(relation.getColumnName());
        // Hashtable throws NullPointerException on a null key or value, so a relation with a null
        // name or value fails here.
        table.put(relation.getColumnName(), relation.getValue());
    }

    public void addRelations(Relation[] relations) {
        for (int i = 0; i < relations.length; i++)
            this.addRelation(relations[i]);
    }

    public void addValue(String columnName, String value) {
        if (table.get(columnName) != null)
            table.remove(columnName);
        table.put(columnName, value);
    }

    public String getValue(String column) {
        // Returns null when the column was never added.
        return (String) table.get(column);
    }
}
