// Stand-in for xUtils 2's HttpException: an I/O error or a non-2xx status of a request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
