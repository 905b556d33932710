// Stand-in for the host platform's channel config: String parameters the host sets, read by name.
package com.obvanix.sdk.channel.platform.core;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> channelParams = new HashMap<>();

    public static String getChannelParam(String key) {
        return channelParams.get(key);
    }

    public static void setChannelParam(String key, String value) {
        channelParams.put(key, value);
    }
}
