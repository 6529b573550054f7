/*
 * Stand-in for the YouTube Android Player API's initialisation result (not served by any
 * registry). The stand-in player never fails, so no error is recoverable.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class YouTubeInitializationResult {
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("YouTube player unavailable").create();
    }
}
