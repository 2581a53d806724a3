package com.obbedex.services.external.hex;

/**
 * The distribution channel the emulator declares in its system property; "" when there is none.
 */
public class ChannelHolder {
    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            channel = SystemProp.get("ro.mumu.channel", "");
        }
        return channel;
    }
}
