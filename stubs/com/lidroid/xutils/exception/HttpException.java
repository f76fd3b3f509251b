// Stand-in for xUtils 2's HttpException: an I/O error or a non-2xx status of a request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status, or 0 for an I/O error. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
