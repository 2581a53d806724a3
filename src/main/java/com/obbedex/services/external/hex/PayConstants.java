/*
 * Mutable user id and login token, shared process-wide and empty until set.
 */
package com.obbedex.services.external.hex;

public class PayConstants {
    public static  String userId = "";
    public static  String loginToken = "";
}
