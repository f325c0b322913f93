/*
 * Shows the signed-in user's notifications in a list. On view creation, init reads the stored user
 * id and login flag, shows the empty-state text and, when a connection is reported, posts those
 * two values to the getNotificationList endpoint under a blocking progress dialog. The reply is
 * parsed as a JSON array into notificationsArrayList, and only a non-empty result swaps the
 * empty-state text for the RecyclerView. The inner adapter reads that same list field directly, so
 * its rows reflect whatever the last parse stored.
 */
package com.welrolia.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.Notifications;
import com.welrolia.utils.ClassConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotifications extends Fragment {

    View rootview;

    TextView tvHeaderText,tvNoRecords;

    RecyclerView recyclerView;

    ClassConnectionDetector cd;

    /**
     * Read once in init from the WELROLIA preferences. An absent id gives "" and an absent flag
     * gives false, and both are still sent with the request.
     */
    String userId;

    boolean isLogin;

    /**
     * Cleared and refilled by parseResponse and read in place by the adapter, which keeps no copy
     * of its own.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications,container,false);
        // init looks up child views through rootview, so rootview must be set before this call.
        init();
        return rootview;
    }

    public void init(){
        cd=new ClassConnectionDetector(getActivity());

        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Notifications");
        SharedPreferences preferences = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id","");
        isLogin = preferences.getBoolean("is_login",false);

        // This view is looked up on the host activity, not in this fragment's layout, so the
        // activity must provide a view with this id, because the result is used without a null
        // check.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Notification");

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);
        // Start in the empty state. Only a non-empty parse reverses this, so offline, failed or
        // empty loads all leave the "no records" text showing.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Without a connection no request is made and no message is shown.
        if (cd.isConnectingToInternet()){
            getNotificationList();
        }
    }

    private void getNotificationList() {
        // The dialog cannot be cancelled by the user. Both Volley listeners dismiss it, so it
        // stays up until a response or an error is delivered, or the activity goes.
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(R.string.app_name);
        progress.setMessage("Loading Notifications Details..");
        progress.setCancelable(false);
        progress.show();
        // The endpoint name is appended to the base URL. Volley delivers both listeners on the
        // main thread, so they may touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"getNotificationList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                // A fragment that has left its activity (e.g. on rotation) drops the answer: its
                // dialog went with that activity, and the new fragment asks again.
                if (getActivity() == null) return;
                progress.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progress.dismiss();
                Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_LONG).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields; isLogin becomes the text "true" or "false".
                Map<String,String> params = new HashMap<>();
                params.put("userId",userId);
                params.put("isLogin",String.valueOf(isLogin));
                return params;
            }
        };

        // The first timeout is 25000 ms, with one retry and backoff multiplier 1. Volley adds
        // timeout times multiplier before retrying, so the retry waits 50000 ms, and the dialog
        // can stay up about 75 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,1,1));
        // Each load has its own queue, stopped once its request has finished.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);

    }
    private void parseResponse(String response) {
        try {
            // The list is cleared before parsing, so a malformed reply can leave only the items
            // read before the failure, and the views are not updated in that case.
            notificationsArrayList.clear();
            // The body must be a top-level JSON array; an object or other text throws and lands in
            // the catch below.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                Notifications notifications = new Notifications();
                // getString throws if any of these five keys is missing, which aborts the whole
                // parse rather than skipping that item.
                notifications.setFld_notification_id(obj.getString("fld_notification_id"));
                notifications.setFld_title(obj.getString("fld_title"));
                notifications.setFld_message(obj.getString("fld_message"));
                notifications.setNotificationDate(obj.getString("notificationDate"));
                notifications.setNotificationTime(obj.getString("notificationTime"));

                notificationsArrayList.add(notifications);

            }
            // An empty array keeps the "no records" text and only adds a toast.
            if (notificationsArrayList.size() > 0){
                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter and layout manager are attached on each non-empty parse. The
                // adapter has no list of its own and reads notificationsArrayList.
                RecyclerViewAdapterGrid mAdapter = new RecyclerViewAdapterGrid(getActivity());
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }else {
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Later.!", Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * Binds notificationsArrayList entries into list_item_notifications rows. As an inner class it
     * reads the fragment's list field each time rather than a snapshot.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;
        public RecyclerViewAdapterGrid(Context mContext) {
            this.context = mContext;
        }

        @Override
        public int getItemCount() {
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, final int i) {

            // The serial number is 1-based: position 0 shows "1".
            recyclerViewHolder.tv_sr_no.setText(String.valueOf(i + 1));
            // Date and time are joined by a single space into one label.
            recyclerViewHolder.tv_noti_date.setText(notificationsArrayList.get(i).getNotificationDate()+" "+notificationsArrayList.get(i).getNotificationTime());
            recyclerViewHolder.tv_noti_title.setText(notificationsArrayList.get(i).getFld_title());
            recyclerViewHolder.tv_noti.setText(notificationsArrayList.get(i).getFld_message());

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            final ViewGroup v = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.list_item_notifications, viewGroup, false);

            return new RecyclerViewHolder(v);
        }

        @Override
        public int getItemViewType(int i) {return i;}
    }
    /**
     * Holds one row's four text views, found once when the row is inflated so binding does not
     * search the layout again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_sr_no,tv_noti_date,tv_noti_title,tv_noti;
        View view;
        public RecyclerViewHolder(final View itemView) {
            super(itemView);

            tv_sr_no = itemView.findViewById(R.id.tv_sr_no);
            tv_noti_date = itemView.findViewById(R.id.tv_noti_date);
            tv_noti_title = itemView.findViewById(R.id.tv_noti_title);
            tv_noti = itemView.findViewById(R.id.tv_noti);
            view = itemView;
        }
    }
}
