/*
 * Shows a searchable list of orders filtered by date range, order status and an optional dealer,
 * loaded from the server through Retrofit, and opens an order's summary when a row is tapped. The
 * user type stored in shared preferences decides whether the dealer field offers suggestions
 * loaded from the server or is fixed to the signed-in dealer. The search controls feed
 * getOrderList, which posts the query and, when orders come back, puts a new OrderAdapter into the
 * RecyclerView. The dealer id picked from the suggestions is kept in a field and dropped on search
 * if the text no longer matches. Both date fields share one Calendar through selectDate.
 */
package com.welrolia.making.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.DealerName;
import com.welrolia.model.Order;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOrderHistoryOrderList extends Fragment {

    Context mContext;
    View rootview;
    EditText etFromDate, etToDate;
    Button btnSearch;
    RecyclerView orderRecyclerview;
    OrderAdapter orderAdapter;
    /**
     * Shared by reference with the current OrderAdapter, so clearing it on search also empties the
     * rows on screen once the adapter is notified.
     */
    ArrayList<Order> orderLists = new ArrayList<>();
    /**
     * One Calendar for both date pickers, so each picker opens on the last date chosen in either
     * field, or on the current time at first.
     */
    Calendar calendar = Calendar.getInstance();
    TextView tvHeaderText;
    ClassConnectionDetector cd;

    String strUserId;
    AutoCompleteTextView atvDealerName;
    Spinner spinnerOrderStatus;
    String strUserType;
    String strUserName = "";
    ArrayAdapter<DealerName> dealerNameArrayAdapter;

    /**
     * Dealer id, the name shown with it, and its state, all taken from the chosen suggestion. An
     * empty id is sent when no dealer is chosen.
     */
    String strOutletId = "", strOutletName, stateId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the inflater so that init and later callbacks can use it
        // without asking the activity.
        rootview = inflater.inflate(R.layout.xml_order_history_list, container, false);
        mContext = inflater.getContext();
        cd = new ClassConnectionDetector(mContext);
        init();
        return rootview;
    }

    private void init() {
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Order History");
        // Missing id and type default to "0", so a user without saved settings is treated as a
        // non-dealer.
        SharedPreferences shared = mContext.getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        strUserId = shared.getString("user_id", "0");
        strUserType = shared.getString("user_type", "0");
        strUserName = shared.getString("user_name", "");
        orderRecyclerview = rootview.findViewById(R.id.recyclerView);
        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        btnSearch = rootview.findViewById(R.id.btnSearch);
        atvDealerName = rootview.findViewById(R.id.atvDealerName);
        spinnerOrderStatus = rootview.findViewById(R.id.spinnerOrderStatus);
        // The default range runs from seven days ago to today, both formatted as dd-MM-yyyy like
        // the picker's output.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(cal.getTime());
        // No input type means no keyboard appears, so a tap that opens the date picker is the only
        // way to change these fields.
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        etFromDate.setText(date);
        etToDate.setText(currentDate);

        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens without blocking, so the to-date is emptied at once, before any
                // date is chosen. A search run before a new to-date is picked sends an empty
                // toDate.
                selectDate(etFromDate);
                etToDate.setText("");
            }
        });

        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etToDate);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing and give no message, and the list on screen is left as
                // it was.
                if (cd.isConnectingToInternet()) {
                    orderLists.clear();
                    // Keeps the dealer id only while the field shows the name that came with it.
                    // A blank field, or text typed without picking a suggestion, clears it.
                    strOutletId = atvDealerName.getText().toString().equals(strOutletName) ? strOutletId : "";
                    getOrderList();
                }
            }
        });

        atvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                try {
                    // The position is an index into the filtered suggestions, which the adapter
                    // also uses for getItem.
                    DealerName dealerName = dealerNameArrayAdapter.getItem(position);
                    if (dealerName != null) {
                        strOutletId = dealerName.getOutlet_id();
                        // ArrayAdapter shows items and fills the field through toString, so this
                        // name equals the field text right after a pick, which is what the search
                        // check compares.
                        strOutletName = dealerName.toString();
                        stateId = dealerName.getFld_outlet_state();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the literal type "Dealer" takes the fixed-dealer branch. Any other value, including
        // the default "0", loads the dealer list too.
        if (!strUserType.equals("Dealer")) {
            if (cd.isConnectingToInternet()) {
                // Both requests run after a 100 ms delay on this thread's looper. Without a
                // connection neither runs, and the screen stays empty until a search.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderList();
                        getDealerDetails();
                    }
                }, 100);
            }
        } else {
            // Dealers only see their own orders
            strOutletId = strUserId;
            // Storing the name makes the search check keep this dealer's id, because the field
            // text stays equal to it.
            strOutletName = strUserName;
            atvDealerName.setText(strUserName);
            // Without focus or clicks the dealer cannot be changed. No suggestion adapter is ever
            // set for this user type.
            atvDealerName.setFocusable(false);
            atvDealerName.setClickable(false);
            getOrderList();
        }
    }


    private void getOrderList() {
        try {
            // The dialog cannot be cancelled by the user, so it stays until onResponse or
            // onFailure dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage("Wait while loading..!!");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();
            params.put("empId", strUserId);
            params.put("fromDate", etFromDate.getText().toString().trim());
            params.put("toDate", etToDate.getText().toString().trim());
            // The spinner's position index is sent, not its label, so the order of the status
            // entries must match the server's status codes.
            params.put("orderStatus", String.valueOf(spinnerOrderStatus.getSelectedItemPosition()));
            params.put("dealerId", strOutletId);
            Call<BaseRetroResponse<ArrayList<Order>>> call = MyRetrofit.getRetrofitAPI().getOrderList(params);
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<Order>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Order>>> call, Response<BaseRetroResponse<ArrayList<Order>>> response) {
                    // Dismissed first so that every outcome below, including an exception, closes
                    // the dialog.
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // Replaces the list reference. The next search clears this new list,
                            // which the new adapter shares. An answer without a result list
                            // counts as an empty one, so the list is never null.
                            orderLists = response.body().getResult() != null ? response.body().getResult() : new ArrayList<>();
                            // A new adapter and layout manager are set on each non-empty result.
                            // When the result is empty the old adapter stays, still holding the
                            // list cleared on search, so no rows show.
                            if (orderLists != null && orderLists.size() > 0) {
                                orderAdapter = new OrderAdapter(orderLists, mContext);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                orderRecyclerview.setLayoutManager(linearLayoutManager);
                                orderRecyclerview.setAdapter(orderAdapter);
                            } else {
                                Toast.makeText(getActivity(), "No Orders found.!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A false status or a missing body gives the same message as an empty
                            // result, so server errors look like no orders.
                            Toast.makeText(getActivity(), "No orders found.!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Order>>> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
            // This runs right after enqueue, before any reply, so a list cleared by search
            // disappears from the screen while the request is pending.
            if (orderAdapter != null) {
                orderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds Order items to list_item_order rows. It reads the list it is given and never copies or
     * changes it.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        Context context;
        ArrayList<Order> orderList;

        public OrderAdapter(ArrayList<Order> orderList, Context context) {
            this.orderList = orderList;
            this.context = context;
        }

        @Override
        public OrderClass onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.list_item_order, parent, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(OrderClass holder, final int position) {
            Order currentItem = orderList.get(position);
            holder.tvOrderNo.setText(currentItem.getFld_order_no());
            holder.tvOrderDate.setText(currentItem.getFld_order_date());
            // The grand total arrives as text, is parsed as a double and rounded to a whole
            // number, e.g. "1249.5" becomes 1250 and is shown as "1250/-".
            holder.tvTotalAmount.setText(Math.round(Double.parseDouble(currentItem.getFld_grand_total())) + "/-");
            holder.tvOrderFor.setText(currentItem.getFld_outlet_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time. The order it points to is
                    // handed to the summary fragment.
                    Order currentItem = orderList.get(position);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    FragmentOrderHistoryOrderSummery fragment = new FragmentOrderHistoryOrderSummery();
                    fragment.setOrderDetails(currentItem);
                    // The summary replaces whatever is in content_frame, and the back-stack entry
                    // lets Back return to this list.
                    ft.replace(R.id.content_frame, fragment, "NewFragmentTag");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // The last row gets the disabled colour. Because each position has its own view type,
            // a holder is reused only for the same position, so this colour does not spread to
            // other rows.
            if (position == orderList.size() - 1) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.disabled_color));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            return (orderList != null) ? orderList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row a separate view type, so holders are never
            // shared between positions.
            return position;
        }

        /**
         * Caches the row's child views so binding does not search the layout again.
         */
        public class OrderClass extends RecyclerView.ViewHolder {

            Button viewOrderDetails;
            TextView tvOrderDate, tvOrderNo, tvTotalAmount, tvOrderFor;

            public OrderClass(View itemView) {
                super(itemView);
                viewOrderDetails = itemView.findViewById(R.id.btnOrderDetails);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
                tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
                tvOrderFor = itemView.findViewById(R.id.tvOrderFor);
            }
        }
    }

    /**
     * Writes the chosen date into the given field as dd-MM-yyyy and moves the shared calendar to
     * that date.
     */
    public void selectDate(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker months start at 0 for January, the same as Calendar.MONTH, so no
                // adjustment is needed.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                editText.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    /**
     * Loads the dealers shown as suggestions in the dealer field, sending the user id and the
     * fixed type "dealer". It is called only for non-dealer users.
     */
    public void getDealerDetails() {
        // Shown before the try block, so it is dismissed only by the callbacks. If building or
        // enqueuing the call throws, it stays open.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", strUserId);
            param.put("userType", "dealer");

            Call<BaseRetroResponse<ArrayList<DealerName>>> call = MyRetrofit.getRetrofitAPI().getDealerDetails(param);
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    progressDialog.dismiss();
                    // Success is judged by a non-empty message, not by the status flag that
                    // getOrderList checks.
                    if (response.body() != null && !response.body().getMessage().isEmpty()) {
                        parseResponseFormData(response.body());
                    } else {
                        Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh suggestion adapter from the result and attaches it to the dealer field,
     * replacing any earlier one.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response) {
        if (response != null && !response.getMessage().isEmpty()) {
            try {
                dealerNameArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
                dealerNameArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                // Each DealerName's toString gives both the text shown in the drop-down and the
                // text matched while typing.
                dealerNameArrayAdapter.addAll(response.getResult());
                atvDealerName.setAdapter(dealerNameArrayAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
