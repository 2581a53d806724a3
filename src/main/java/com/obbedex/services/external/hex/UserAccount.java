/*
 * Holds a user's account fields and builds a display form of the mobile number with its middle
 * hidden.
 */
package com.obbedex.services.external.hex;

/**
 * 用户账号实体
 */
public class UserAccount {

    private String timestamp;
    private String gameUserId;
    private String platformToken;
    private int userId;
    private String mobile;

    /**
     * Keeps the first and last characters, and when the length exceeds 5 also keeps the second,
     * third and second-to-last. For example, "12345678901" becomes "123******01" and "1234"
     * becomes "1**4". It reads from mobile, so length must not exceed the length of mobile.
     */
    private StringBuilder maskText(int length) {
        StringBuilder maskedText = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i == 0 || i == length - 1 || (i == 1 && length > 5) || (i ==
                    length - 2 && length > 5) || (i == 2 && length > 5)) {
                maskedText.append(mobile.charAt(i));
            } else {
                maskedText.append("*");
            }
        }
        return maskedText;
    }

    public String getMobile() {
        return mobile;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取隐藏后的手机号
     *
     * @return 手机号中间用星号隐藏
     */
    public String getMaskedMobile() {
        try {
            if (mobile != null && !mobile.isEmpty()) {
                int length = mobile.length();
                // Numbers of one or two characters are returned unmasked, since keeping the first
                // and last characters leaves nothing to hide.
                if (length <= 2) {
                    return mobile;
                }
                return maskText(length).toString();
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        // Null or empty input is returned as is, and so is the original value if masking throws.
        return mobile;
    }
}
