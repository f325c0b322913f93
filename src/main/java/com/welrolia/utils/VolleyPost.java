package com.welrolia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolia.ClassGlobal;
import com.welrolia.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Volley form POST of the login, dealer details, farmer, expenses, gallery, enquiry and
 * locations screens, behind a "Wait while loading..!!" dialog. An answer {"status": true, "message", "result"} goes
 * to the listener; a false status shows its message, anything else the server error toast.
 */
public class VolleyPost {

    public interface Listener {
        void onAnswer(JSONObject answer) throws Exception;
    }

    /** The array's objects as models, their keys matching the model's (serialized) field names. */
    public static <T> ArrayList<T> list(JSONArray array, Class<T> type) {
        return new Gson().fromJson(array.toString(), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public static void post(final Activity activity, String endpoint, final Map<String, String> params, final Listener listener) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + endpoint, response -> {
            dialog.dismiss();
            try {
                JSONObject answer = new JSONObject(response);
                if (answer.getBoolean("status")) {
                    listener.onAnswer(answer);
                } else {
                    Toast.makeText(activity, answer.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            dialog.dismiss();
            Toast.makeText(activity, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }
}
