// Stand-in for the host platform's bean of an item to pay for, given to channel plugins.
package com.obvanix.sdk.channel.platform.bean;

public class GoodsItem {
}
