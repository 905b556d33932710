/*
 * Runs as a sticky started service that owns a VtcConnection, with itself registered as the
 * request listener; those callbacks only log. When the task is swiped away it writes "close" under
 * the "Application" preference, and it removes that marker on the first start command it handles.
 * Binding is not supported.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;

public class Services extends Service implements
        RequestListener{
    private VtcConnection mVtcConnection;
    private Context mContext;
    private boolean mRunning;

    public Services() {
    }

    @Override
    public void onCreate() {
        Common.showLog( "Service: onCreate" );
        // MultiDex is installed before super.onCreate so that classes in secondary dex files can
        // be loaded by the rest of setup.
        MultiDex.install( this );
        super.onCreate();
        mContext = this;
        mRunning = false;
        mVtcConnection = new VtcConnection( mContext, this );
    }

    @Override
    public IBinder onBind(Intent intent) {
        Common.showLog( "Service: onBind" );
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // mRunning lives on the instance, so repeated start commands skip this block; a recreated
        // service is a new instance and clears the marker again.
        if (!mRunning ) {
            mRunning = true;
            Common.showLog( "Service:-----------Service Started----" );

            // Clear the "close" marker left by onTaskRemoved
            if (!Common.getPreferenceUtil( this ).getValueString( "Application" ).isEmpty()) {
                Common.getPreferenceUtil( this ).removeValueString( "Application" );
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, which lets
        // onStartCommand run again and clear the marker.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.showLog( "Service: onDestroy" );
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Common.showLog( "Service: END" );
        Common.getPreferenceUtil( this ).setValueString( "Application", "close" );
    }

    @Override
    public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {
        Common.showLog( "onPostExecuteError" );
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String info, String reponseFullData) {
        Common.showLog( "onPostExecuteSuccess" );
    }
}
