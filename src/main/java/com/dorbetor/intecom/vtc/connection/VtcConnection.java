/*
 * Runs each request on a new thread named after its type, then posts the outcome to the main
 * looper, so the listener callbacks and the dialog dismissal both happen on the main thread. Every
 * overload funnels into the six-argument onExcuteProcess, filling in defaults: a null body for
 * GET, a dialog shown or not, and an empty authorization. deliver picks the success or error
 * callback from the reply envelope through ParserJson. A transport failure becomes error code "-1"
 * with empty message, info and body.
 */
package com.dorbetor.intecom.vtc.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;

// Stands for the SDK's request runner: sends a request to the account server off the main thread
// and hands the reply envelope {"error":200,"message":..,"info":..} to the RequestListener on the
// main thread.
public class VtcConnection {

    /** errorcode passed to onPostExecuteError when no reply arrived. */
    public static final String ERROR_CODE_NETWORK = "-1";

    private final Context context;
    private final RequestListener listener;

    public VtcConnection(Context context, RequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** GET path with a progress dialog. */
    public void onExcuteProcess(TypeActionConnection type, String path) {
        // GET overloads pass a null body with isPost false, so jsonBody stays null and
        // VtcHttpConnection sends a GET.
        onExcuteProcess(type, path, null, false, true, "");
    }

    /** GET path. */
    public void onExcuteProcess(TypeActionConnection type, String path, boolean showDialog) {
        onExcuteProcess(type, path, null, false, showDialog, "");
    }

    /** GET path with an Authorization header value (none when empty). */
    public void onExcuteProcess(TypeActionConnection type, String path, boolean showDialog, String authorization) {
        onExcuteProcess(type, path, null, false, showDialog, authorization);
    }

    /** POST body to path with a progress dialog. */
    public void onExcuteProcess(TypeActionConnection type, JSONObject body, String path) {
        onExcuteProcess(type, path, body, true, true, "");
    }

    /**
     * With isPost true the body must be non-null, because its toString is taken before the thread
     * starts.
     */
    public void onExcuteProcess(TypeActionConnection type, JSONObject body, String path, boolean isPost,
                                boolean showDialog) {
        onExcuteProcess(type, path, body, isPost, showDialog, "");
    }

    /** Without a progress dialog. */
    public void onExcuteProcess(TypeActionConnection type, String path, JSONObject body, boolean isPost,
                                String authorization) {
        onExcuteProcess(type, path, body, isPost, false, authorization);
    }

    /**
     * Sends body as JSON by POST when isPost, else a GET of path. A path starting with "http" is
     * used as it is; otherwise it is joined to the base URL of Util.LIB_STATUS.
     */
    public void onExcuteProcess(final TypeActionConnection type, String path, JSONObject body, boolean isPost,
                                boolean showDialog, final String authorization) {
        final String url = path.startsWith("http") ? path : getBaseUrl() + path;
        final String jsonBody = isPost ? body.toString() : null;
        // showProgress can return null when the context is not a live Activity; closeProgress
        // accepts that.
        final ProgressDialog dialog = showDialog ? showProgress() : null;
        // Built on the calling thread so the worker thread has a way to post its result back to
        // the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {
                VtcHttpConnection.HttpResult result = null;
                Exception failure = null;
                // Any Exception from execute, timeouts included, is caught and kept so it can be
                // reported on the main thread instead of ending the worker thread.
                try {
                    result = VtcHttpConnection.execute(url, jsonBody, authorization);
                } catch (Exception e) {
                    failure = e;
                }
                final VtcHttpConnection.HttpResult answer = result;
                final Exception error = failure;
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is closed first, whatever the outcome.
                        closeProgress(dialog);
                        deliver(type, answer, error);
                    }
                });
            }
        }, "vtc-request-" + type).start();
    }

    private static String getBaseUrl() {
        // Any LIB_STATUS other than ENVIRONMENT_REAL selects the sandbox URL.
        return Util.LIB_STATUS == SDKManager.ENVIRONMENT_REAL ? VTCString.URL_REAL : VTCString.URL_SANDBOX;
    }

    private void deliver(TypeActionConnection type, VtcHttpConnection.HttpResult result, Exception failure) {
        // On a failure result is null, so the early return keeps the code below from reading it.
        if (failure != null) {
            Common.showLog(type + " failed: " + failure);
            listener.onPostExecuteError(type, ERROR_CODE_NETWORK, "", "", "");
            return;
        }
        String body = result.body;
        Common.showLog(type + " answered HTTP " + result.code);
        // The HTTP status is not checked here; only the envelope decides between success and
        // error.
        if (ParserJson.getStatusSuccess(body)) {
            listener.onPostExecuteSuccess(type, ParserJson.getResponse(body), body);
        } else {
            String errorCode = ParserJson.getStatusErrorCode(body);
            // When the body yields no error code, the HTTP status stands in; a 500 reply with no
            // code in its body gives errorCode "500".
            if (errorCode.isEmpty()) {
                errorCode = String.valueOf(result.code);
            }
            listener.onPostExecuteError(type, errorCode, ParserJson.getStatusMsg(body),
                    ParserJson.getResponse(body), body);
        }
    }

    private ProgressDialog showProgress() {
        // A ProgressDialog needs the window of a running Activity, so an application context or a
        // finishing activity gets no dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        return ProgressDialog.show(context, context.getString(R.string.sdk_dialog_message_title),
                context.getString(R.string.sdk_dialog_process_txt), true);
    }

    private static void closeProgress(ProgressDialog dialog) {
        // Skips dismiss for a missing dialog or one that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
