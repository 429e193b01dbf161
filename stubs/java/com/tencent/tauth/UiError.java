// Stand-in for the Tencent QQ open SDK's UiError (com.tencent.tauth), which is not served.
package com.tencent.tauth;

/**
 * 错误信息。
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
