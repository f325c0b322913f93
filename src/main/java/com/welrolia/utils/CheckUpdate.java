/*
 * Posts to the getAppVersion endpoint on a new Volley queue. When the server's versionCode is
 * higher than the installed one, it shows a dialog that back or an outside touch cannot close, and
 * its Update button opens the store page for this package. All of the work starts in the
 * constructor, and the reply is handled asynchronously, so the activity may be closing by the time
 * it arrives.
 */
package com.welrolia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrolia.ClassGlobal;

import org.json.JSONObject;

/**
 * Asks the server for the current app version and offers the update when it is newer than the
 * installed one.
 */
public class CheckUpdate {

    public CheckUpdate(final Context context, final Activity activity) {
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getAppVersion", response -> {
            try {
                JSONObject jsonObj = new JSONObject(response);
                int latestVersion = jsonObj.getInt("versionCode");
                int installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // isFinishing keeps the dialog from being shown on an activity that is already
                // closing when the reply comes back.
                if (latestVersion > installedVersion && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Update Available")
                            .setMessage("A new version " + jsonObj.getString("versionName") + " is available. Please update the app.")
                            .setCancelable(false)
                            .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName()))))
                            .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            } catch (Exception e) {
                // A malformed reply, a missing key or a failed package lookup is only logged, and
                // no dialog appears.
                e.printStackTrace();
            }
        }, error -> Log.e("VolleyError", error.toString()));
        Volley.newRequestQueue(context).add(request);
    }
}
