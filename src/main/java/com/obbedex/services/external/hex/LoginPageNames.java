/*
 * Maps a login page or dialog type code to its fixed tracking name; the codes are the int
 * constants below, and any other value falls back to a generic login-page name.
 */
package com.obbedex.services.external.hex;

/**
 * The tracking name of each login page and dialog, by its page type.
 */
public class LoginPageNames {
    public static final int PAGE_SMS = 1;
    public static final int PAGE_PASSWORD = 2;
    public static final int PAGE_USER_ID = 3;
    public static final int PAGE_SHARE = 4;
    /**
     * Codes are not consecutive: 5 and 7 to 10 have no constant, so they get the default name.
     */
    public static final int PAGE_SHARE_FAIL = 6;
    public static final int PAGE_PROTOCOL_TIP = 11;
    public static final int PAGE_QUIT = 12;

    public static String getPageName(int pageType) {
        switch (pageType) {
            case PAGE_SMS:
                return "验证码登录页";
            case PAGE_PASSWORD:
                return "密码登录页";
            case PAGE_USER_ID:
                return "ID登录页";
            case PAGE_SHARE:
                return "已有账号登录页";
            case PAGE_SHARE_FAIL:
                return "已有账号登录失败弹窗";
            case PAGE_PROTOCOL_TIP:
                return "隐私协议二次确认弹窗";
            case PAGE_QUIT:
                return "退出登录弹窗";
            default:
                return "登录页";
        }
    }
}
