// Stand-in for Play services' OnFailureListener: told the failure of a stand-in Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
