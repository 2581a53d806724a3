/*
 * Response model for feedback settings: a FeedbackConfig with contacts, an event-report interval
 * and a FeedbackMessage of content and type, plus an online interval, each field carrying the key
 * named in its FieldKey annotation.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class FeedbackConfigResponse extends BaseResponse {

    @FieldKey("config")
    @Expose2
    public FeedbackConfig config;

    @FieldKey("online_interval")
    @Expose2
    public int onlineInterval;

    public static class FeedbackConfig implements Serializable {
        @FieldKey("contacts")
        @Expose2
        public String contacts;

        @FieldKey("event_report_interval")
        @Expose2
        public int eventReportInterval;

        @FieldKey("feedback")
        @Expose2
        public FeedbackMessage feedback;
    }

    public static class FeedbackMessage implements Serializable {
        @FieldKey("content")
        @Expose2
        public String content;

        @FieldKey("type")
        @Expose2
        public String type;
    }
}
