/*
 * Lets a user add a remark for an outlet and see that outlet's earlier remarks. On creation it
 * sends the outlet_id from the arguments to the remark_list endpoint and shows the rows in a
 * RecyclerView. A submit first asks for a fresh location: refreshLocation registers
 * localBroadcastReceiver and starts updates, and showDialog arms a timeout that hands the last
 * known position to utilities.broadcastLocation. The receiver, gated by callSubmitFunction, then
 * calls submit_remark with the coordinates it received. submit_remark posts the remark with
 * location data and pops the fragment on success.
 */
package com.welrolia.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.location.UpdateBackgroundLocation;
import com.welrolia.making.activity.ActHome;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.GPSTracker;
import com.welrolia.utils.GetLocationUsingGoogleApi;
import com.welrolia.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddRemark extends Fragment {
	private FrameLayout xml_add_remark;
	private View rootview;
	private ProgressDialog dialog;
	/**
	 * Timeout handler and runnable set up in showDialog. The receiver removes the runnable when a
	 * location broadcast arrives first, so the fallback does not run as well.
	 */
	private Handler pdCanceller;
	private Runnable progressRunnable;
	Utilities utilities;
	LinearLayout ll_logo,ll_menu,ll_back;
	/**
	 * str_remark is captured when the button is clicked and read later in submit_remark's
	 * getParams, so it holds the text from the last valid click.
	 */
	private String status,outlet_id,user_id,str_remark;
	/**
	 * Transaction id from a successful add_remark response, passed to UpdateBackgroundLocation.
	 */
	String dailyTranId;
	private EditText et_remark,et_date;
	ClassConnectionDetector cd;
	RecyclerView rv_remark;
	ArrayList<HashMap<String, Object>> MyArrList_Remark;
	private Button btn_submit;
	/**
	 * Set true only by refreshLocation. The receiver submits only while it is true and clears it
	 * on every broadcast, so each submit attempt uploads at most once even if several broadcasts
	 * arrive.
	 */
	private boolean callSubmitFunction = false;
	GPSTracker gps;
	/**
	 * Last known position filled by getLocation. It stays 0 when no position was read, and 0 is
	 * treated as no location.
	 */
	double latitude;
	double longitude;
	TextView tvHeaderText;
	/**
	 * Seconds to wait for a location broadcast before the showDialog fallback runs; 30 when
	 * nothing is stored.
	 */
	int locationTryTimeout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.xml_add_remark, container, false);
		utilities = new Utilities(getActivity());
		cd = new ClassConnectionDetector(getActivity());
		
		/** For showing menu Button on mainscreen and set Icon Visible  */
		ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
		ll_logo=getActivity().findViewById(R.id.ll_logo);
		ll_menu=getActivity().findViewById(R.id.ll_menu);
		ll_menu.setVisibility(View.VISIBLE);
		ll_logo.setVisibility(View.VISIBLE);
		tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
		tvHeaderText.setText("Add Remark");
		
		// outlet_id stays null when the fragment is created without arguments.
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			outlet_id = bundle.getString("outlet_id");
		}
		// Reads ActHome's shared location helper early. When that helper has no usable location, a
		// new GetLocationUsingGoogleApi is created on ActHome.
		getLocation();
		
		SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
		user_id = prefs.getString("user_id", "");
		locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
		
		xml_add_remark = rootview.findViewById(R.id.xml_add_remark);
		rv_remark = rootview.findViewById(R.id.rv_remark);
		et_remark = rootview.findViewById(R.id.et_remark);
		et_date = rootview.findViewById(R.id.et_date);
		
		MyArrList_Remark = new ArrayList<>();
		
		/** get current date */
		Calendar calendar = Calendar.getInstance();
		// SimpleDateFormat without a locale uses the default one for the month name. The field is
		// disabled, so the date is for display only.
		String CurrentDate = new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
		et_date.setText(CurrentDate);
		et_date.setEnabled(false);
		
		btn_submit = rootview.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str_remark = et_remark.getText().toString().trim();
				// Whitespace-only input is trimmed to empty and rejected. When offline, a valid
				// click does nothing and shows no message.
				if(str_remark.length() < 1){
					Toast.makeText(getActivity(),"Please Enter Remark..!", Toast.LENGTH_LONG).show();
					et_remark.requestFocus();
				} else if(cd.isConnectingToInternet()) {
					// Nothing is uploaded here. refreshLocation asks for a fresh location, and the
					// broadcast receiver does the upload.
					refreshLocation();
				}
			}
		});
		
		// The list is fetched once, at creation, and only when online. A newly submitted remark is
		// not added to it here.
		if(cd.isConnectingToInternet()){
			get_remark_list();
		}
		return rootview;
	}
	
	/**
	 * The receiver is registered before updates are requested, so a location broadcast that
	 * follows the request can be caught.
	 */
	private void refreshLocation() {
			try {
				// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. A failure
				// to register is only logged, and the flow continues.
				ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver, new IntentFilter(Utilities.ACTION_LOCATION_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog();
			// Resets static state on GetLocationUsingGoogleApi before asking ActHome's shared
			// instance for location updates.
			GetLocationUsingGoogleApi.locationCallCount = 0;
			GetLocationUsingGoogleApi.locationRequestCount = 0;
			GetLocationUsingGoogleApi.checkLocationForCount = true;
			ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
			callSubmitFunction = true;
	}
	
	/** fetch remark list */
	private void get_remark_list()
	{
		// A modal, non-cancelable dialog blocks input until one of the two listeners dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Loading.. !");
		dialog.setCancelable(false);
		dialog.show();
		// end of progressbar
		
		String Request_URL = ClassGlobal.Base_Url+"remark_list";
		// POSTs outlet_id as a form parameter to Base_Url + "remark_list".
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Request_URL, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						dialog.dismiss(); // Stop Progressbar
						try{
							// Parse failures are only logged, so the list simply stays empty.
							Parse_Remark_ist(response);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						dialog.dismiss(); // Stop Progressbar
						Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
					}
					})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("outlet_id", outlet_id);
				
				return params;
			}
		};
		
		// 60 s per attempt, with Volley's default retry count and backoff multiplier.
		int socketTimeout = 60000;// 60 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		
		stringRequest.setRetryPolicy(policy);
		// A new queue is made for each request and stopped when that request finishes, so its
		// threads do not outlive the call.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
		requestQueue.add(stringRequest);
		
	}
	
	// Parsing json String data for Remark list
	private void Parse_Remark_ist(String json_response)
	{
		// Expects an object with status and a data array. A missing field in any row throws, which
		// aborts the whole parse and leaves the list unchanged on screen.
		try {
			JSONObject jsonobj = new JSONObject(json_response);
			status = jsonobj.getString("status");
			// Any status other than success or no_records is ignored without a message.
			if(status.equals("success")){
				
				JSONArray jsonArray = jsonobj.getJSONArray("data");
				if(jsonArray.length() > 0){
					
					for(int index = 0; index < jsonArray.length(); index++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(index);
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						map.put("fld_adm_name", jsonObj.getString("fld_adm_name"));
						map.put("fld_outlet_name", jsonObj.getString("fld_outlet_name"));
						map.put("fld_date", jsonObj.getString("fld_date"));
						map.put("fld_time", jsonObj.getString("fld_time"));
						map.put("fld_remark", jsonObj.getString("fld_remark"));
						// Rows are appended to the existing list rather than replacing it.
						MyArrList_Remark.add(map);
					}
					
					// The adapter holds the same list object that MyArrList_Remark refers to.
					Remark_List_Adapter adapter_remark = new Remark_List_Adapter(MyArrList_Remark);
					
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
					
					rv_remark.setLayoutManager(linearLayoutManager);
					rv_remark.setItemAnimator(new DefaultItemAnimator());
					rv_remark.setAdapter(adapter_remark);
					adapter_remark.notifyDataSetChanged();
				}
				else {
					Toast.makeText(getActivity(), "No records found..!" , Toast.LENGTH_SHORT).show();
				}
			} else if(status.equals("no_records")){
				Toast.makeText(getActivity(), "No record found..!" , Toast.LENGTH_SHORT).show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Binds each remark map to a row showing the author name, the reordered date with the time,
	 * and the remark text.
	 */
	class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder>
	{
		ArrayList<HashMap<String, Object>> remarkList;
		
		public Remark_List_Adapter(ArrayList<HashMap<String, Object>> myArrList) {
			remarkList = myArrList;
		}
		
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			// Inflate the layout, initialize the View Holder
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
			
			return new MyViewHolder(itemView);
		}
		
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			
			// toString on a missing key would throw, but the parser puts all these keys into every
			// map.
			String str_adm_name = remarkList.get(position).get("fld_adm_name").toString();
			String str_date = remarkList.get(position).get("fld_date").toString();
			String str_time = remarkList.get(position).get("fld_time").toString();
			String str_remark = remarkList.get(position).get("fld_remark").toString();
			
			// yyyy-MM-dd to dd-MM-yyyy, "-" when the date is empty or malformed
			String final_date = "-";
			if(!str_date.equals("0000-00-00")){
				try {
					// An empty string splits into one part, so index 2 throws inside the try and
					// final_date stays "-".
					String[] splited = str_date.split("-");
					final_date = splited[2]+"-"+splited[1]+"-"+splited[0];
				}catch (Exception e){}
			}
			
			holder.tv_emp_name.setText(str_adm_name);
			// Date and time share one view, on two lines.
			holder.tv_date.setText(final_date+"\n"+str_time);
			holder.tv_remark.setText(str_remark);
		}
		@Override
		public int getItemCount() {
			// MyArrList_Remark is created in onCreateView before any parse, so the list passed in
			// here is non-null.
			return remarkList != null ? remarkList.size():0;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}
		
		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView tv_date,tv_emp_name,tv_remark;
			public MyViewHolder(View itemView) {
				super(itemView);
				tv_date = itemView.findViewById(R.id.tv_date);
				tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
				tv_remark = itemView.findViewById(R.id.tv_remark);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the location receiver. If no submit was ever attempted, the receiver was
		// never registered, so the call throws and the exception is only logged.
		unregisterReceiver();
	}
	
	/**
	 * Runs from onDestroy and from both submit response paths, so it can be called more than once.
	 * Later calls throw and are only logged.
	 */
	public void unregisterReceiver(){
		try {
			getActivity().unregisterReceiver(localBroadcastReceiver);
		}catch (Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * Handles location broadcasts. It first cancels the pending timeout, then submits once if a
	 * submit is pending. Missing latitude or longitude extras default to 0, which submit_remark
	 * treats as no location.
	 */
	BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(progressRunnable != null && pdCanceller != null) pdCanceller.removeCallbacks(progressRunnable);
				if (callSubmitFunction) {
					if(dialog != null && dialog.isShowing()) dialog.dismiss();
					double latitude = intent.getDoubleExtra("latitude", 0);
					double longitude = intent.getDoubleExtra("longitude", 0);
					submit_remark(latitude, longitude);
					// Cleared after submitting so a later broadcast, such as the fallback one,
					// does not upload the same remark again.
					callSubmitFunction = false;
				}
				else
					callSubmitFunction = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/** Insert Remark  */
	private void submit_remark(final double lat,final double longitd)
	{
		// Replaces the dialog reference with a new one. The receiver dismisses any dialog that is
		// still showing before calling this.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Loading..!");
		dialog.setCancelable(false);
		dialog.show();
		// end of progressbar
		if (lat != 0 && longitd != 0) {
			String Request_URL = ClassGlobal.Base_Url + "add_remark";
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Request_URL, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					
					dialog.dismiss(); // Stop Progressbar
					unregisterReceiver();
					try {
						JSONObject jsonobj = new JSONObject(response);
						String statusLiveServer = jsonobj.getString("status");
						// A status such as "success-42" splits into "success" and id "42". A plain
						// "success" leaves dailyTranId at its previous value.
						String statusParts[] = statusLiveServer.split("-");
						if (statusParts.length > 1) dailyTranId = statusParts[1];
						String status = statusParts[0];
						if (status.equals("success")) {
							// On success it runs the background location update with the id, calls
							// truncateDatabase, and saves the submitted coordinates.
							UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
							utilities.truncateDatabase();
							SharedPreferences preferences = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							// These saved coordinates become the start point for the distance sent
							// with the next submit.
							editor.putFloat("lastLatitude", (float) lat);
							editor.putFloat("lastLongitude", (float) longitd);
							editor.commit();
							
							Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
							/** Go back */
							getActivity().getSupportFragmentManager().popBackStack();
							// getCurrentFocus can be null, so hiding the keyboard may throw. The
							// catch lets the success path finish.
							try {
								InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
							}catch (Exception e){ e.printStackTrace();}
						} else if(statusLiveServer.equals("error")){
							Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						dialog.dismiss(); // Stop Progressbar
						unregisterReceiver();
						Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
					}
					})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the preference and
				// history reads happen at send time.
				Location startLocation = new Location("");
				Location currentLocation = new Location("");
				currentLocation.setLatitude(lat);
				currentLocation.setLongitude(longitd);
				SharedPreferences preferences = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
				
				// The start point is the coordinates saved by the previous successful submit, or 0
				// when none were saved.
				startLocation.setLatitude(preferences.getFloat("lastLatitude", 0.0f));
				startLocation.setLongitude(preferences.getFloat("lastLongitude", 0.0f));
				double distanceByAndroid = 0.0f;
				// Only latitude is checked, and with no saved start the distance stays 0.
				// Otherwise distanceTo gives metres: points 0.01 degrees of latitude apart give
				// about 1110 m.
				if(startLocation.getLatitude() != 0) {
					distanceByAndroid = startLocation.distanceTo(currentLocation);
				}
				
				// The route history and the geocoded address come from helpers and are sent with
				// the remark.
				String locationHistory = utilities.getLocationRouteHistory();
				String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);
				
				params.put("locationHistoryString", locationHistory);
				params.put("differenceByAndroid", String.valueOf(distanceByAndroid));
				params.put("user_id", user_id);
				params.put("outlet_id", outlet_id);
				params.put("remark", str_remark);
				params.put("latitude", String.valueOf(lat));
				params.put("longitude", String.valueOf(longitd));
				// The separate network and GPS fixes from ActHome's tracker are sent along with
				// the coordinates used for the submit.
				params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
				params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
				params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
				params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
				params.put("geoAddress", geoAddress);
				
				return params;
			}
				};
			
			int socketTimeout = 60000;// 60 seconds
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		
			stringRequest.setRetryPolicy(policy);
			RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
			requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
			requestQueue.add(stringRequest);
		} else {
			// Dismisses the dialog just shown and explains the missing location; the Ok button
			// does nothing else. Nothing is uploaded, and the receiver stays registered until
			// onDestroy.
			dialog.dismiss();
			new AlertDialog.Builder(getActivity())
					.setTitle("Unable to get Current Location.!")
					.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
		}
	}
	
	/**
	 * Copies the location from ActHome's shared helper into latitude and longitude when one is
	 * available, and otherwise replaces the helper with a new instance. If either coordinate is
	 * still 0, the check runs a second time, so one call can create two helpers. When no location
	 * is read, the coordinates keep their earlier values.
	 */
	public void getLocation() {
		if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
			latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
			longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
		} else {
			ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
		}
		if(latitude  == 0 || longitude == 0) { //check if location is not received then check again
			if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
				latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
				longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
			} else {
				ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
			}
		}
	}
	
	/**
	 * Shows the waiting dialog and arms a fallback after locationTryTimeout seconds; the default
	 * of 30 gives a delay of 30000 ms.
	 */
	private void showDialog() {
		// The context is captured now for use by the delayed runnable.
		final Context mContext = getActivity();
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Getting your current location..!");
		dialog.setCancelable(false);
		dialog.show();
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// If the dialog is still showing, no broadcast has cancelled the timeout. The
					// runnable then re-reads the last known position and passes it to
					// utilities.broadcastLocation as the fallback.
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();

						getLocation();
						utilities.broadcastLocation(mContext, latitude, longitude);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The Handler uses the looper of the thread that calls showDialog. The receiver cancels
		// the runnable through the progressRunnable reference, which each call replaces.
		pdCanceller = new Handler();
		pdCanceller.postDelayed(progressRunnable, locationTryTimeout*1000);
	}
}
