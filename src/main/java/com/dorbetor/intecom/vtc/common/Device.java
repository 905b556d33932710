package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

// Stands for the handset facts the SDK sends with its requests.
public class Device {

    /**
     * Read once when the class loads.
     */
    public static final String Model = Build.MODEL;
    public static final String Manufacturer = Build.MANUFACTURER;
    public static final String AndroidVersion = Build.VERSION.RELEASE;

    /**
     * First IPv4 address of an active non-loopback interface, or "" when there is none.
     */
    public static String getLocalIpAddress(Context context) throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // A 4-byte address is IPv4; 16-byte IPv6 addresses are skipped even on an active
                // interface.
                if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }
}
