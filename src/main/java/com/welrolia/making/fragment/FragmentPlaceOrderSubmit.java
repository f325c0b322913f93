/*
 * Shows the items of an order with the order details saved earlier in shared preferences, lets the
 * user edit each item's quantity and discount, and sends the order to the server. The item list
 * comes from setOrderProductData and is changed in place by the row watchers, which store
 * quantity, discount and line amount on each item and then call calculateGrandTotal. Each edit is
 * recalculated 1500 ms after the last keystroke, on the UI thread. Place Order checks the
 * quantities and asks for confirmation, then placeOrder posts the stored header values, the totals
 * read back from the screen and the item list as JSON.
 */
package com.welrolia.making.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.making.activity.ActHome;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Product;
import com.welrolia.model.ProductDetails;
import com.welrolia.utils.DownloadTask;
import com.welrolia.utils.MyRetrofit;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlaceOrderSubmit extends Fragment {

    View rootview;
    Context mContext;
    ProductRecyclerAdapter productRecyclerAdapter;
    RecyclerView recyclerViewOrderDetails;

    /**
     * Set by setOrderProductData, which stores the caller's list itself rather than a copy, so
     * edits, deletions and the clear after a successful order also change the caller's list. It
     * must be set before Place Order is pressed; getItemCount treats null as an empty list, but
     * the click handler does not.
     */
    ArrayList<ProductDetails> productDetailsGridDataArrayList;
    /**
     * The totals and GST views are both display and data: placeOrder reads their current text into
     * the request, so they hold whatever calculateGrandTotal last wrote.
     */
    TextView tvDripTotal, tvOtherTotal12gst, tvOtherTotal18gst, tvPVCDripTotal, tvPVCOtherTotal, tvGrantTotal,
            tvDealerNameAddress, tvPlaceOfDelivery, tvPaymentTerms, tvModeOfTransport, tvremark, tvOrderDate,
            tvGSTDrip, tvOther12gst, tvOther18gst, tvGSTPVCDrip, tvGSTPVCOther, tvDripGrandTotal,
            tvOtherGrandTotal12gst, tvOtherGrandTotal18gst, tvPVCDripGrandTotal, tvPVCOtherGrandTotal;
    CheckBox chkApplyDiscountForAll;
    Button btnPlaceOrder;

    /**
     * Filled from shared preferences in init; a missing key becomes an empty string and is sent to
     * the server as is.
     */
    String strDate, strDealerName, strPlaceOfDelivery, strPaymentTerms, strModeOfTransport, freightCharges,
            strDealerId, strRemark = "", strEmpId;

    /**
     * discount is one value for the whole fragment: the last discount typed in any row. The
     * discount watcher stores it on that row, and calculateTotal prices each row with the row's
     * own stored discount. The placeOrder request sends this field as a single figure.
     */
    int totalQty = 0, discount = 0;

    public FragmentPlaceOrderSubmit() {
    }

    public void setOrderProductData(ArrayList<ProductDetails> productDetailsGridDataArrayList) {
        this.productDetailsGridDataArrayList = productDetailsGridDataArrayList;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view must be inflated before init runs, because init looks up every view through
        // rootview.
        rootview = inflater.inflate(R.layout.xml_place_order_submit, container, false);
        mContext = getActivity();

        init();

        return rootview;
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    private void init() {

        // Reads the order header that was saved under these keys earlier in the order flow; every
        // value falls back to an empty string.
        SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA",
                Context.MODE_PRIVATE);
        strDate = prefs.getString("date", "");
        strDealerName = prefs.getString("dealerName", "");
        strPlaceOfDelivery = prefs.getString("placeOfDelivery", "");
        strPaymentTerms = prefs.getString("paymentTerms", "");
        strModeOfTransport = prefs.getString("modeTransport", "");
        freightCharges = prefs.getString("freightCharges", "");
        strRemark = prefs.getString("remark", "");
        strEmpId = prefs.getString("user_id", "");
        strDealerId = prefs.getString("dealerId", "");

        tvDripTotal = rootview.findViewById(R.id.tvDripTotal);
        tvOtherTotal12gst = rootview.findViewById(R.id.tvOtherTotal12gst);
        tvOtherTotal18gst = rootview.findViewById(R.id.tvOtherTotal18gst);
        tvPVCDripTotal = rootview.findViewById(R.id.tvPVCDripTotal);
        tvPVCOtherTotal = rootview.findViewById(R.id.tvPVCOtherTotal);
        tvGrantTotal = rootview.findViewById(R.id.tvGrandTotal);
        tvDealerNameAddress = rootview.findViewById(R.id.tvDealerNameAddress);
        chkApplyDiscountForAll = rootview.findViewById(R.id.chkApplyDiscountForAll);
        tvGSTDrip = rootview.findViewById(R.id.tvGSTDrip);
        tvOther12gst = rootview.findViewById(R.id.tvOther12gst);
        tvOther18gst = rootview.findViewById(R.id.tvOther18gst);
        tvGSTPVCDrip = rootview.findViewById(R.id.tvGSTPVCDrip);
        tvGSTPVCOther = rootview.findViewById(R.id.tvGSTPVCOther);
        tvDripGrandTotal = rootview.findViewById(R.id.tvDripGrandTotal);
        tvOtherGrandTotal12gst = rootview.findViewById(R.id.tvOtherGrandTotal12gst);
        tvOtherGrandTotal18gst = rootview.findViewById(R.id.tvOtherGrandTotal18gst);
        tvPVCDripGrandTotal = rootview.findViewById(R.id.tvPVCDripGrandTotal);
        tvPVCOtherGrandTotal = rootview.findViewById(R.id.tvPVCOtherGrandTotal);

        tvDealerNameAddress.setText(strDealerName);

        tvPlaceOfDelivery = rootview.findViewById(R.id.tvPlaceOfDelivery);
        tvPlaceOfDelivery.setText(strPlaceOfDelivery);

        tvPaymentTerms = rootview.findViewById(R.id.tvPaymentTerms);
        tvPaymentTerms.setText(strPaymentTerms);

        tvModeOfTransport = rootview.findViewById(R.id.tvModeOfTransport);
        tvModeOfTransport.setText(strModeOfTransport);

        tvremark = rootview.findViewById(R.id.tvremark);
        tvremark.setText(strRemark);

        tvOrderDate = rootview.findViewById(R.id.tvOrderDate);
        tvOrderDate.setText(strDate);

        btnPlaceOrder = rootview.findViewById(R.id.btnPlaceOrder);

        recyclerViewOrderDetails = rootview.findViewById(R.id.recyclerViewOrderDetails);
        // The adapter reads productDetailsGridDataArrayList each time it is asked, so a list set
        // before the view is created appears on the first layout.
        productRecyclerAdapter = new ProductRecyclerAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerViewOrderDetails.setLayoutManager(llm);
        recyclerViewOrderDetails.setAdapter(productRecyclerAdapter);
        productRecyclerAdapter.notifyDataSetChanged();

        // Pressing Place Order hides the keyboard, checks every row's quantity, and only then asks
        // for confirmation before calling placeOrder.
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    //hides keyboard
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checks the stored quantity of each row, not the text in the field. The first row
                // still at 0 shows its product name and stops the order, so later rows are not
                // checked.
                for (int index = 0; index < productDetailsGridDataArrayList.size(); index++) {

                    if (productDetailsGridDataArrayList.get(index).getProductQty() == 0) {

                        Toast.makeText(getActivity(), "Please Enter Quantity for " +
                                productDetailsGridDataArrayList.get(index).getFld_product_name(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The dialog cannot be dismissed by tapping outside it, so the user must choose
                // Yes or Cancel; only Yes sends the order.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Place Order");
                builder.setCancelable(false);
                builder.setMessage("Are you sure you want to place this order?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        placeOrder();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Builds the request from the header fields, the totals shown on screen and the item list. It
     * then sends the request asynchronously and shows the result, or an error message.
     */
    private void placeOrder() {

        // The progress dialog cannot be cancelled by the user; it is closed in onResponse or
        // onFailure.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {

            Gson gson = new Gson();
            // The list is converted to a JSON tree using the element type List<Product>, and the
            // resulting array's text is sent as one form value, productJsonString.
            Type listType = new TypeToken<List<Product>>() {
            }.getType();
            JsonElement jsonElement = gson.toJsonTree(productDetailsGridDataArrayList, listType);
            JsonArray productListArray = jsonElement.getAsJsonArray();

            // Every value is a string. The totals are taken from the views as they are displayed,
            // so each keeps the format ClassGlobal.round gave it, and the GST views still carry
            // their rate label, for example "(12%)".
            HashMap<String, String> mapParam = new HashMap<>();
            mapParam.put("empId", strEmpId);
            mapParam.put("totalQuantity", String.valueOf(totalQty));
            mapParam.put("grandTotal", tvGrantTotal.getText().toString());
            mapParam.put("discount", String.valueOf(discount));
            mapParam.put("dripTotal", tvDripTotal.getText().toString());
            mapParam.put("otherTotal12", tvOtherTotal12gst.getText().toString());
            mapParam.put("otherTotal18", tvOtherTotal18gst.getText().toString());
            mapParam.put("pvcDripTotal", tvPVCDripTotal.getText().toString());
            mapParam.put("pvcOtherTotal", tvPVCOtherTotal.getText().toString());
            mapParam.put("dripGst", tvGSTDrip.getText().toString());
            mapParam.put("otherGst12", tvOther12gst.getText().toString());
            mapParam.put("otherGst18", tvOther18gst.getText().toString());
            mapParam.put("pvcDripGst", tvGSTPVCDrip.getText().toString());
            mapParam.put("pvcOtherGst", tvGSTPVCOther.getText().toString());
            mapParam.put("dealerId", strDealerId);
            mapParam.put("deliveryPlace", strPlaceOfDelivery);
            mapParam.put("transportMode", strModeOfTransport);
            mapParam.put("paymentMode", strPaymentTerms);
            mapParam.put("freightCharges", freightCharges);
            mapParam.put("remark", strRemark);
            mapParam.put("productJsonString", productListArray.toString());

            // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure on
            // the main thread, so the callbacks can update views directly.
            Call<BaseRetroResponse<String>> call = MyRetrofit.getRetrofitAPI().placeOrder(mapParam);
            call.enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<String>> call,
                                       @NonNull Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    try {
                        // A body is only treated as a placed order when it is non-null,
                        // getStatus() is true and getResult() equals "success". A null body gives
                        // the generic error, and each of the other two failures toasts the
                        // server's message.
                        if (response.body() != null) {

                            if (response.body().getStatus()) {

                                if (response.body().getResult().equals("success")) {

                                    // Emptying the list on success means the row edits and the
                                    // Place Order check now see no items. The list is also the
                                    // caller's list.
                                    productDetailsGridDataArrayList.clear();

                                    String strMessage = response.body().getMessage();
                                    // The server message may carry a file link after "###". For
                                    // example, "Saved###/files/a.pdf" gives the dialog text
                                    // "Saved" and the link "/files/a.pdf". Without "###", the
                                    // whole message is shown and the link is empty. A null message
                                    // shows the built-in thank-you text.
                                    String[] strings = strMessage != null ? strMessage.split("###") : null;

                                    String msg = strings != null ? strings[0] : "Your order placed successfully..\n" +
                                            "Thank you for placing order..!!!";
                                    String strFileLink = strings != null && strings.length >= 2 ? strings[1] : "";

                                    // This dialog cannot be cancelled. OK starts ActHome and
                                    // finishes the current activity, leaving this order screen.
                                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                                            .setTitle("Order Placed Successfully..!")
                                            .setMessage(msg)
                                            .setCancelable(false)
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent intent = new Intent(getActivity(), ActHome.class);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });

                                    // The Download PDF button is added only when the server sent a
                                    // non-blank link after "###".
                                    if (strFileLink != null && strFileLink.trim().length() > 0) {

                                        alert.setPositiveButton("Download PDF", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Keeps the text from the last '/' onward, slash
                                                // included: for the link "/files/a.pdf", fileName is
                                                // "/a.pdf". Java's File accepts the resulting double
                                                // slash in the path below.
                                                String fileName = strFileLink.substring(strFileLink.lastIndexOf('/'));

                                                File file = new File(Environment.getExternalStorageDirectory() + "/" +
                                                        ClassGlobal.DIRECTORY_NAME + "/" + fileName);

                                                // If the file was already downloaded, ActHome is
                                                // opened with its name in the "fileName" extra.
                                                // Otherwise the link is passed to DownloadTask, and
                                                // this screen stays open.
                                                if (file.exists()) {

                                                    Intent intent = new Intent(getActivity(), ActHome.class);
                                                    intent.putExtra("fileName", fileName);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                } else {

                                                    new DownloadTask(getActivity(), strFileLink);
                                                }
                                            }
                                        });
                                    }

                                    alert.show();
                                } else {

                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Retrofit gives a null body for a non-2xx response, so those
                            // responses also end here with the generic error message.
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Throwable t) {
                    dialog.dismiss();
                    // Network or conversion failure: the progress dialog is closed and only the
                    // generic error is shown; the list is left unchanged, so the order can be sent
                    // again.
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes totalQty and the grand total from the amount and quantity stored on each row,
     * then rewrites every totals view. It is called after each row bind and after each debounced
     * edit, so it always works from the latest stored amounts. Any exception is printed and leaves
     * the views as they were.
     */
    private void calculateGrandTotal() {

        try {

            totalQty = 0;
            double grandTotal = 0.0;

            // Sums the formatted line amounts that binding and the watchers stored, not fresh
            // prices. For example, two rows with amounts "1064.00" and "" give 1064.0, because the
            // blank amount counts as 0.
            for (int index = 0; index < productDetailsGridDataArrayList.size(); index++) {

                String strAmount = productDetailsGridDataArrayList.get(index).getProductAmount();
                int productQty = productDetailsGridDataArrayList.get(index).getProductQty();

                // A blank amount, for a row that has not been priced yet, is treated as 0. Text
                // that is not a number makes parseDouble throw, which skips all of the view
                // updates below.
                strAmount = strAmount.trim().length() > 0 ? strAmount.trim() : "0";

                grandTotal += Double.parseDouble(strAmount);
                totalQty += productQty;
            }

            // The subtotals by category are written as zero here, formatted by ClassGlobal.round.
            // Only tvGrantTotal carries the summed amount.
            tvDripTotal.setText(ClassGlobal.round(0.0, 2));
            tvOtherTotal12gst.setText(ClassGlobal.round(0.0, 2));
            tvOtherTotal18gst.setText(ClassGlobal.round(0.0, 2));
            tvPVCDripTotal.setText(ClassGlobal.round(0.0, 2));
            tvPVCOtherTotal.setText(ClassGlobal.round(0.0, 2));
            tvDripGrandTotal.setText(ClassGlobal.round(0.0, 2));
            tvOtherGrandTotal12gst.setText(ClassGlobal.round(0.0, 2));
            tvOtherGrandTotal18gst.setText(ClassGlobal.round(0.0, 2));
            tvPVCDripGrandTotal.setText(ClassGlobal.round(0.0, 2));
            tvPVCOtherGrandTotal.setText(ClassGlobal.round(0.0, 2));

            // The GST views show a zero amount followed by the rate label for their category, and
            // placeOrder sends that text as it is.
            tvGSTDrip.setText(ClassGlobal.round(0.0, 2) + "(12%)");
            tvOther12gst.setText(ClassGlobal.round(0.0, 2) + "(12%)");
            tvOther18gst.setText(ClassGlobal.round(0.0, 2) + "(18%)");
            tvGSTPVCDrip.setText(ClassGlobal.round(0.0, 2) + "(12%)");
            tvGSTPVCOther.setText(ClassGlobal.round(0.0, 2) + "(18%)");

            tvGrantTotal.setText(ClassGlobal.round(grandTotal, 2));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds one card per item. Each card shows the item's data, recalculates and stores its line
     * amount, and attaches debounced watchers that write quantity and discount back to the item at
     * the bound position.
     */
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type. RecyclerView therefore
            // reuses a holder only for the same position, which keeps the position captured in the
            // watchers matched to the holder.
            return position;
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row inflates its own card, since no two positions share a view type.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_products_lists, parent, false);

            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ProductRecyclerAdapter.RecyclerViewHolder holder, int position) {

            // The item is looked up by position, and the watchers and the delete handler below
            // keep using that same position value.
            final ProductDetails objInvoiceProduct = productDetailsGridDataArrayList.get(position);

            String strQtyPacking = objInvoiceProduct.getFld_packing() + " " + objInvoiceProduct.getFld_unit();
            // Joins packing and unit, then strips the characters - + . ^ : and the comma; for
            // example, "1.5 kg" is shown as "15 kg".
            String strPacking = strQtyPacking.replaceAll("[-+.^:,]", "");

            holder.tvProductName.setText(objInvoiceProduct.getFld_product_name());
            holder.tvProductPacking.setText(strPacking);
            holder.tvProductMrp.setText("\u20b9 " + objInvoiceProduct.getFld_rate_with_gst());
            holder.tvGst.setText(String.valueOf(objInvoiceProduct.getFld_gst_per()));
            holder.tvBaseMrp.setText("\u20b9 " + objInvoiceProduct.getFld_rate_with_gst());

            // Prices the row from its stored quantity and discount when it is bound. The amount is
            // then stored on the item, so calculateGrandTotal includes this row.
            String strTotal = ClassGlobal.round(calculateTotal(objInvoiceProduct), 2);
            holder.tvTotal.setText(strTotal);

            productDetailsGridDataArrayList.get(position).setProductAmount(strTotal);
            calculateGrandTotal();

            // Draws the delete icon above any views that overlap it in the card, so it receives
            // the taps.
            holder.imgDelete.bringToFront();
            // The watchers of an earlier bind of this holder are taken off, and setting the quantity
            // text happens before the watchers below are attached, so it does not trigger a
            // recalculation by itself.
            holder.etQty.removeTextChangedListener(holder.qtyWatcher);
            holder.etExtraDiscount.removeTextChangedListener(holder.discountWatcher);
            holder.etQty.setText(String.valueOf(objInvoiceProduct.getProductQty()));

            // The watcher is saved on the holder so that the next bind can remove it before
            // attaching a new one.
            holder.etExtraDiscount.addTextChangedListener(holder.discountWatcher = new TextWatcher() {
                private final long DELAY = 1500; // milliseconds
                private Timer timer = new Timer();

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // The shared discount field is reset first, so a blank entry or one that does
                    // not parse, such as "5.5", leaves it at 0.
                    discount = 0;
                    timer.cancel();

                    if (holder.etExtraDiscount.getText().toString().trim().length() > 0) {
                        try {
                            discount = Integer.parseInt(holder.etExtraDiscount.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The run below prices this row with the value typed here, even if another
                    // row's watcher changes discount before it runs.
                    final int rowDiscount = discount;

                    // A cancelled Timer cannot schedule again, so each keystroke cancels the
                    // pending run and starts a new Timer. Typing "1" then "5" within 1.5 s
                    // therefore prices the row once, with 15.
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {

                                    try {
                                        // TimerTask runs on the Timer's own background thread, so
                                        // the view and list updates are posted to the UI thread.
                                        // If the fragment is detached, getActivity() is null and
                                        // the exception is caught and printed.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                ProductDetails obj = productDetailsGridDataArrayList.get(position);

                                                // The discount is stored on the row, 0 when the
                                                // entry is cleared, and prices its total.
                                                if (rowDiscount > 0) {

                                                    productDetailsGridDataArrayList.get(position).setFld_Discount(rowDiscount);
                                                    String strTotal = ClassGlobal.round(calculateTotal(obj), 2);
                                                    holder.tvTotal.setText(strTotal);

                                                    productDetailsGridDataArrayList.get(position).setProductAmount(strTotal);
                                                    calculateGrandTotal();
                                                } else {

                                                    // A discount of 0, whether the field was cleared or
                                                    // did not parse, also clears and hides the
                                                    // alternative measurements text before the row is
                                                    // repriced with no discount.
                                                    holder.tvAlternativeMeasurements.setText("");
                                                    holder.tvAlternativeMeasurements.setVisibility(View.GONE);

                                                    productDetailsGridDataArrayList.get(position).setFld_Discount(rowDiscount);
                                                    String strTotal = ClassGlobal.round(calculateTotal(obj), 2);
                                                    holder.tvTotal.setText(strTotal);

                                                    productDetailsGridDataArrayList.get(position).setProductAmount(strTotal);
                                                    calculateGrandTotal();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            DELAY
                    );
                }
            });

            // Quantity watcher, debounced the same way as the discount watcher: the row is
            // repriced 1500 ms after the last change to the quantity field.
            holder.etQty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                private final long DELAY = 1500; // milliseconds
                private Timer timer = new Timer();
                // The parsed quantity is kept on the watcher rather than in a local variable. The
                // delayed run reads it when it fires, which is always the last typed value,
                // because earlier runs were cancelled.
                int qty = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Reset before parsing, so a blank or non-numeric quantity becomes 0. The 0 is
                    // still stored on the row, which lets the place-order check reject it.
                    qty = 0;
                    timer.cancel();

                    if (holder.etQty.getText().toString().trim().length() > 0) {
                        try {
                            qty = Integer.parseInt(holder.etQty.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {

                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The row is read again by position when the run
                                                // fires, so the quantity is written to the item that
                                                // is in the list at that moment.
                                                ProductDetails obj = productDetailsGridDataArrayList.get(position);

                                                if (qty > 0) {

                                                    productDetailsGridDataArrayList.get(position).setProductQty(qty);
                                                    String strTotal = ClassGlobal.round(calculateTotal(obj), 2);
                                                    holder.tvTotal.setText(strTotal);

                                                    productDetailsGridDataArrayList.get(position).setProductAmount(strTotal);
                                                    calculateGrandTotal();
                                                } else {

                                                    // A quantity of 0 still prices the row, at 0, and
                                                    // stores 0 on the item. It also hides the
                                                    // alternative measurements text.
                                                    holder.tvAlternativeMeasurements.setText("");
                                                    holder.tvAlternativeMeasurements.setVisibility(View.GONE);

                                                    productDetailsGridDataArrayList.get(position).setProductQty(qty);
                                                    String strTotal = ClassGlobal.round(calculateTotal(obj), 2);
                                                    holder.tvTotal.setText(strTotal);

                                                    productDetailsGridDataArrayList.get(position).setProductAmount(strTotal);
                                                    calculateGrandTotal();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            DELAY
                    );
                }
            });

            // Deleting asks for confirmation; No only closes the dialog.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you sure you want to delete?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        // Removes the row at the position captured when it was
                                        // bound. notifyDataSetChanged then rebinds every row,
                                        // which reprices them and recomputes the totals.
                                        productDetailsGridDataArrayList.remove(position);
                                        productRecyclerAdapter.notifyDataSetChanged();

                                        // When the last item is removed, the fragment's back stack
                                        // entry is popped, leaving this screen. No rows are left
                                        // to rebind, so the totals are not recalculated.
                                        if (productDetailsGridDataArrayList.size() == 0) {
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    builder.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (productDetailsGridDataArrayList != null)
                return productDetailsGridDataArrayList.size();
            else
                return 0;
        }

        /**
         * Holds the card's views and the two watchers that are currently attached, so that a later
         * bind can detach them.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView tvProductName, tvProductPacking, tvProductMrp, tvTotal, tvDiscountDefault;
            EditText etQty, etExtraDiscount;
            ImageView imgDelete, imgHelp;
            CardView cardView;
            TextView tvAlternativeMeasurements, tvBaseMrp, tvGst;
            TextWatcher qtyWatcher, discountWatcher;

            public RecyclerViewHolder(@NonNull View itemView) {
                super(itemView);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductPacking = itemView.findViewById(R.id.tvProductPacking);
                tvProductMrp = itemView.findViewById(R.id.tvProductMrp);
                tvTotal = itemView.findViewById(R.id.tvTotal);
                etQty = itemView.findViewById(R.id.etQty);
                tvDiscountDefault = itemView.findViewById(R.id.tvDiscountDefault);
                etExtraDiscount = itemView.findViewById(R.id.etExtraDiscount);
                imgDelete = itemView.findViewById(R.id.imgDelete);
                imgHelp = itemView.findViewById(R.id.imgHelp);
                cardView = itemView.findViewById(R.id.cardView);
                tvAlternativeMeasurements = itemView.findViewById(R.id.tvAlternativeMeasurements);
                tvBaseMrp = itemView.findViewById(R.id.tvBaseMrp);
                tvGst = itemView.findViewById(R.id.tvGst);
            }
        }

        /**
         * Line price for one row: qty × rate, where the rate already includes GST, so no GST is
         * added. A non-positive rate counts as 0. The row's own discount is taken off that amount
         * as a percentage. For example, qty 10, rate 112 and discount 5 give 1120 − 56 = 1064.
         */
        private double calculateTotal(ProductDetails obj) {

            double total = 0.0;

            try {
                // Only a discount above 0 is applied; 0 or a negative value prices the row at qty
                // times rate.
                int rowDiscount = obj.getFld_Discount();
                if (rowDiscount > 0) {

                    double saleRate = 0.0;
                    // A rate of 0 or less makes the line total 0, whatever the quantity.
                    if (obj.getFld_rate_with_gst() > 0) {

                        saleRate = obj.getFld_rate_with_gst();
                    }

                    total = obj.getProductQty() * saleRate;

                    double onePercentage = total / 100;
                    total = total - (onePercentage * rowDiscount);
                } else {

                    // Without a discount, qty 10 at rate 112 gives 1120. The caught exception path
                    // returns 0.0.
                    double saleRate = 0.0;
                    if (obj.getFld_rate_with_gst() > 0)
                        saleRate = obj.getFld_rate_with_gst();

                    total = obj.getProductQty() * saleRate;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }

    }

}
