package com.obbedex.services.util;

import android.content.Context;

import com.obbedex.services.external.hex.ChannelHolder;

/**
 * The distribution channel reported with a payment: the one the device declares ({@link ChannelHolder}).
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    public static String getChannel(Context context) {
        return ChannelHolder.getChannel();
    }
}
