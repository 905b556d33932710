/*
 * Handles a token refresh by fetching a new push token for the sender id read from configuration
 * under VTCString.CONFIG_GCM_ID. It hands that token to AppsFlyer as the uninstall-tracking token.
 * Nothing happens when that config value is null or empty.
 */
package com.dorbetor.intecom.vtc.service;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;

public class VtcInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        if (Common.getConfigValue( getApplicationContext(), VTCString.CONFIG_GCM_ID ) != null && !Common.getConfigValue( getApplicationContext(), VTCString.CONFIG_GCM_ID ).equals( "" )) {
            String authorizedEntity = Common.getConfigValue( getApplicationContext(), VTCString.CONFIG_GCM_ID );
            String scope = "GCM";

            InstanceID instanceID = InstanceID.getInstance( getApplicationContext() );
            String token = null;
            try {
                // A null token skips the AppsFlyer update, and any Throwable from either call is
                // caught and dropped, so a refresh can end with no visible effect.
                token = instanceID.getToken( authorizedEntity, scope, null );
                if (token != null) {
                    AppsFlyerLib.getInstance().updateServerUninstallToken( getApplicationContext(), token );
                }
            } catch (Throwable e) {

            }
        }
    }
}
