/*
 * Declares an application class that inherits all of its behavior from SDKManager and adds nothing
 * of its own.
 */
package com.obvanix.sdk.payplugin.application;

import com.dorbetor.intecom.vtc.tracking.SDKManager;

public class ZlPayChannelApplication extends SDKManager {

}
