/*
 * Turns any failure from a network call into a ResponseThrowable that holds a numeric category and
 * a user-facing Chinese message. HTTP errors, server code errors, parse errors, connection
 * failures and SSL handshake failures are told apart by instanceof checks in order, and anything
 * else becomes UNKNOWN. The result wraps the original as its cause, and its getMessage prefers the
 * message set here.
 */
package com.zalrevo.userend.request;

import android.net.ParseException;

import com.alibaba.fastjson.JSONException;
import com.zalrevo.userend.request.converter.CodeErrorException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class RetrofitException {
    private static final int UNAUTHORIZED = 401;// 用户名或密码错误
    private static final int FORBIDDEN = 403;// 被禁止访问
    private static final int NOT_FOUND = 404;// 找不到服务器
    private static final int REQUEST_TIMEOUT = 408;// 请求超时
    private static final int INTERNAL_SERVER_ERROR = 500;// 服务器内部错误
    private static final int BAD_GATEWAY = 502;// 错误网关
    private static final int SERVICE_UNAVAILABLE = 503;// 服务不可用
    private static final int GATEWAY_TIMEOUT = 504;// 网关超时

    public static ResponseThrowable retrofitException(Throwable e) {
        ResponseThrowable ex ;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponseThrowable(e, ERROR.HTTP_ERROR);
            // Every listed status falls through to default, so any HTTP status gets the same
            // network-error message. The code stays HTTP_ERROR, and the real status is reachable
            // only through the wrapped cause.
            switch (httpException.code()){
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:

                default:
                    ex.errorMessage = "网络错误";
                    break;
            }
            return ex;
        } else if (e instanceof CodeErrorException) {
            CodeErrorException codeErrorException = (CodeErrorException)e;
            // Server-reported failures keep the server's result code as the category instead of
            // one of the ERROR values, and they reuse the exception's own message.
            ex = new ResponseThrowable(codeErrorException , codeErrorException.resultCode);
            ex.errorMessage = codeErrorException.getMessage();
            return ex;
        }else if(e instanceof JSONException || e instanceof ParseException){
            ex = new ResponseThrowable(e, ERROR.PARSE_ERROR);
            ex.errorMessage = e.getMessage();
            return ex;
        }else if(e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException) {
            // Refused connections, timeouts and unresolved hosts all share the network category
            // and one connection-failed message.
            ex = new ResponseThrowable(e, ERROR.NETWORD_ERROR);
            ex.errorMessage = "连接失败";
            return ex;
        } else if(e instanceof SSLHandshakeException) {
            ex = new ResponseThrowable(e, ERROR.SSL_ERROR);
            ex.errorMessage = "证书验证失败";
            return ex;
        } else {
            ex = new ResponseThrowable(e, ERROR.UNKNOWN);
            ex.errorMessage = "未知错误";
            return ex;
        }

    }


    /**
     * Category codes used when no server code applies; 1004 is not assigned.
     */
    public class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
    }

    public static class ResponseThrowable extends Exception {
        public int code;
        public String errorMessage;

        public ResponseThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        @Override
        public String getMessage() {
            // When no message was set, falls back to the standard Throwable message, which for a
            // wrapped cause is the cause's toString.
            if(errorMessage == null){
                return super.getMessage();
            }
            return errorMessage;
        }
    }
}
