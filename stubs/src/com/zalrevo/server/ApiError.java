/* Part of the stand-in for the app's back-end server (see StubServer): an answer with a resultCode other
 * than 200. It goes out as HTTP 200 with {"resultCode":code,"resultMessage":message,...,"data":null}. */
package com.zalrevo.server;

final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
