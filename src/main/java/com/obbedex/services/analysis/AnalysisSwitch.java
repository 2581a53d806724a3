package com.obbedex.services.analysis;

/**
 * Whether the FCount engine could be created: FCountTrackImpl sets it on each init.
 */
public final class AnalysisSwitch {

    private static volatile boolean fcountUnavailable = false;

    private AnalysisSwitch() {
    }

    public static void setFCountUnavailable(boolean unavailable) {
        fcountUnavailable = unavailable;
    }
}
