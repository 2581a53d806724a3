/*
 * Carries a feedback type and a user token through plain getters and setters; only the type
 * carries the field annotations, mapped to the key "type".
 */
package com.obbedex.services.external.hex;

public class FeedbackRequest extends BaseResponse {
    @Expose2
    @FieldKey("type")
    private String feedbackType;

    private String userToken;

    public String getFeedbackType() {
        return this.feedbackType;
    }

    public String getUserToken() {
        return this.userToken;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
