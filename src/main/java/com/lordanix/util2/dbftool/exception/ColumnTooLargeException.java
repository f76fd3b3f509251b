/*
 * Checked exception whose message is always the same fixed text, since getMessage ignores any
 * stored detail.
 */
package com.lordanix.util2.dbftool.exception;

/**
 * @ClassName: ColumnTooLargeException
 */
public class ColumnTooLargeException extends Exception {
    private static final long serialVersionUID = 1L;

    public ColumnTooLargeException() {
        super();
    }

    @Override
    public String getMessage() {
        return "Too more Columns input!";
    }
}
