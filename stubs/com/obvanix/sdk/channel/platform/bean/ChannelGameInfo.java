// Stand-in for the host platform's bean of the started game, given to channel plugins.
package com.obvanix.sdk.channel.platform.bean;

public class ChannelGameInfo {
}
