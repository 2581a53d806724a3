/*
 * Status envelope of a server reply; the captcha, bind and coin payment calls here use it alone as
 * the reply type, reading only its code and message.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 服务器返回的公共部分：code、msg、url
 */
public class BaseResponse implements Serializable {
    @FieldKey("code")
    @Expose2
    public int code;

    @FieldKey("msg")
    @Expose2
    public String msg;

    @FieldKey("url")
    @Expose2
    public String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only code 0 counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
