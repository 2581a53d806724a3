package com.obbedex.services.external.hex;

import java.io.Serializable;

public class FeedbackConfigResponse extends BaseResponse {

    @JsonField("config")
    @Expose2
    public FeedbackConfig config;

    @JsonField("online_interval")
    @Expose2
    public int onlineInterval;

    /**
     * Serializable, so its FeedbackMessage field must stay Serializable too, or serializing the
     * config fails.
     */
    public static class FeedbackConfig implements Serializable {
        @JsonField("contacts")
        @Expose2
        public String contacts;

        @JsonField("event_report_interval")
        @Expose2
        public int eventReportInterval;

        @JsonField("feedback")
        @Expose2
        public FeedbackMessage feedback;
    }

    public static class FeedbackMessage implements Serializable {
        @JsonField("content")
        @Expose2
        public String content;

        @JsonField("type")
        @Expose2
        public String type;
    }
}
