/*
 * Method strings for the method field of a CloudPhoneMsg; payment sends use POST.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 发送到云手机/桌面侧的协议方法常量。
 */
public final class CloudPhoneMethod {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private CloudPhoneMethod() {
    }
}
