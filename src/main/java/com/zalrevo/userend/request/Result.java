/*
 * Holds a response's result code, message and server time, and decides success from the code.
 */
package com.zalrevo.userend.request;

/**
 *
 * 结果信息
 */
public class Result {
    /** 返回结果 */
    public int resultCode;
    public String resultMessage;
    public long systemTime;

    /**
     * Returns true for code 200 or for any extra code passed in. For example, code 399 with
     * isSuccess(399) is true, but with isSuccess() it is false.
     */
    public boolean isSuccess(int... needOtherCodes){
        if(resultCode == REQUEST_SUCCESS){
            return true;
        }else{
            return isContains(needOtherCodes);
        }
    }

    public boolean isContains(int... needOtherCodes){
        // A null or empty array matches nothing.
        if(needOtherCodes == null){
            return false;
        }
        for (int i = 0; i < needOtherCodes.length; i++) {
            if(resultCode == needOtherCodes[i]){
                return true;
            }
        }
        return false;
    }

    /** 请求成功 */
    public static  int REQUEST_SUCCESS = 200;
    public static  int USER_TOKEN_ERROR = 400;
    public static  int FUTILITY_DATA_ERROR = 399;


    public Result getResult(){
        return this;
    }

}
