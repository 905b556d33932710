package com.dorbetor.intecom.vtc.VTCModel;

/**
 * Conversion data kept by SDKManager; the SDK only creates it.
 */
public class Conversion {
}
