/*
 * Shows one order's summary: its header fields, its subtotals and GST per product group, and a
 * grand total worked out for each group. A user other than the one who placed the order can
 * approve or decline it while its manager status is "0". The caller hands the order over with
 * setOrderDetails before the view is created. onCreateView then inflates the layout and runs init,
 * which fills the views and wires the buttons. Both buttons write the shared newStatus field and
 * end in updateOrderStatus, which posts the change through Retrofit and pops the back stack once
 * the server answers.
 */
package com.welrolia.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Order;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.MyRetrofit;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOrderHistoryOrderSummery extends Fragment {
    private Context mContext;
    private ClassConnectionDetector cd;
    private View rootview;
    /**
     * Starts as an empty Order so init has an object to read from even when setOrderDetails was
     * never called.
     */
    private Order order=new Order();
    /**
     * Starts false, and init sets it to true when the stored user id differs from the order's
     * employee id; its only use is to decide whether trOrderStatus is shown.
     */
    private boolean isShowApproval;
    /**
     * Filled in init from shared preferences, with "0" when no id is stored, and used both for the
     * approval check and as empId in the status request.
     */
    private String strUserId;
    /**
     * Each button handler sets this before opening its dialog (2 for decline, 1 for approve), and
     * the confirm handler reads it later, so the value sent is the one from the button last
     * tapped.
     */
    private int newStatus = 0;

    /**
     * Must be called before the view is created, because init reads the order once to fill the
     * views and a later call does not refresh them.
     */
    void setOrderDetails(Order order){
        this.order = order;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.xml_order_history_summery,container,false);
        mContext = getActivity();
        cd = new ClassConnectionDetector(mContext);
        // init runs last because it needs mContext to read preferences and cd for the button
        // handlers.
        init();
        return rootview;
    }

    private void init() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "WELROLIA", Context.MODE_PRIVATE);
        strUserId = sharedPreferences.getString("user_id","0");

        TextView tvOrderDate = rootview.findViewById(R.id.tvOrderDate);
        TextView tvAddress = rootview.findViewById(R.id.tvAddress);
        TextView tvProductQty = rootview.findViewById(R.id.tvProductQty);
        TextView tvOrderBy = rootview.findViewById(R.id.tvOrderBy);
        TextView tvPaymentMode = rootview.findViewById(R.id.tvPaymentMode);
        TextView tvTransportMode = rootview.findViewById(R.id.tvTransportMode);
        TextView tvRemark = rootview.findViewById(R.id.tvRemark);
        TextView tvorderfor = rootview.findViewById(R.id.tvOrderFor);
        TextView tvOrderReceiveBy = rootview.findViewById(R.id.tvOrderReceiveBy);
        TextView tvFreightCharges = rootview.findViewById(R.id.tvFreightCharges);
        TableRow trOrderStatus = rootview.findViewById(R.id.trOrderStatus);
        Button btnOrderDetails = rootview.findViewById(R.id.btnOrderDetails);
        Button btnDeclinedOrder = rootview.findViewById(R.id.btnDeclinedOrder);
        Button btnApproveOrder = rootview.findViewById(R.id.btnApproveOrder);



        tvOrderBy.setText(order.getFld_order_by_emp());
        tvOrderDate.setText(order.getFld_order_date());
        tvAddress.setText(order.getFld_address());
        tvProductQty.setText(order.getFld_total_qty());
        tvPaymentMode.setText(order.getFld_payment_mode());
        tvTransportMode.setText(order.getFld_transport_mode());
        tvRemark.setText(order.getFld_remark());
        tvorderfor.setText(order.getFld_outlet_name());
        tvOrderReceiveBy.setText(order.getFld_order_receive_by_emp());
        tvFreightCharges.setText(order.getFld_fright());

        TextView tvDripTotal = rootview.findViewById(R.id.tvDripTotal);
        TextView tvOtherTotalgst12 = rootview.findViewById(R.id.tvOtherTotal12gst);
        TextView tvOtherTotalgst18 = rootview.findViewById(R.id.tvOtherTotal18gst);
        TextView tvDripTotalPVC = rootview.findViewById(R.id.tvPVCDripTotal);
        TextView tvOtherTotalPVC = rootview.findViewById(R.id.tvPVCOtherTotal);
        TextView tvGrandTotal = rootview.findViewById(R.id.tvGrandTotal);
        TextView tvDripGST = rootview.findViewById(R.id.tvGSTDrip);
        TextView tvOther12GST = rootview.findViewById(R.id.tvOther12gst);
        TextView tvOther18GST = rootview.findViewById(R.id.tvOther18gst);
        TextView tvDripGSTPVC = rootview.findViewById(R.id.tvGSTPVCDrip);
        TextView tvOtherGSTPVC = rootview.findViewById(R.id.tvGSTPVCOther);
        TextView tvDripGrandTotal = rootview.findViewById(R.id.tvDripGrandTotal);
        TextView tvOther12GrandTotal = rootview.findViewById(R.id.tvOtherGrandTotal12gst);
        TextView tvOther18GrandTotal = rootview.findViewById(R.id.tvOtherGrandTotal18gst);
        TextView tvDripPVCGrandTotal = rootview.findViewById(R.id.tvPVCDripGrandTotal);
        TextView tvOtherPVCGrandTotal = rootview.findViewById(R.id.tvPVCOtherGrandTotal);

        String strDripTotal = order.getFld_drip_total();
        String strDripTotalPVC = order.getFld_pvc_drip_total();
        String strOtherTotalPVC = order.getFld_pvc_other_total();
        String strOtherTotalgst12 = order.getFld_other_total_12gst();
        String strOtherTotalgst18 = order.getFld_other_total_18gst();
        String strDripGST = order.getFld_drip_gst();
        String strOtherGST12 = order.getFld_other_12gst();
        String strOtherGST18 = order.getFld_other_18gst();
        String strDripGSTPVC = order.getFld_pvc_drip_gst();
        String strOtherGSTPVC = order.getFld_pvc_others_gst();
        String dripGrandTotal = null;
        String other12GrandTotal = null;
        String other18GrandTotal = null;
        String pvcDripGrandTotal = null;
        String pvcOtherGrandTotal = null;


        // Each group's subtotal and GST strings are parsed as doubles, summed and rounded to two
        // places, e.g. "100.50" + "12.06" gives 112.56. A null or non-numeric value throws, which
        // skips the rest of the block: totals already worked out keep their value and the others
        // stay null when passed to setText.
        try{
            dripGrandTotal = ClassGlobal.round(Double.parseDouble(strDripTotal)
                            + Double.parseDouble(strDripGST)
                    , 2);
            other12GrandTotal = ClassGlobal.round(Double.parseDouble(strOtherTotalgst12)
                            + Double.parseDouble(strOtherGST12)
                    , 2);
            other18GrandTotal = ClassGlobal.round(Double.parseDouble(strOtherTotalgst18)
                            + Double.parseDouble(strOtherGST18)
                    , 2);

            pvcDripGrandTotal = ClassGlobal.round(Double.parseDouble(strDripTotalPVC)
                            + Double.parseDouble(strDripGSTPVC)
                    , 2);
            pvcOtherGrandTotal = ClassGlobal.round(Double.parseDouble(strOtherTotalPVC)
                            + Double.parseDouble(strOtherGSTPVC)
                    , 2);

        }catch (Exception e){
            e.printStackTrace();
        }



        // The overall grand total comes straight from the order and is not built from the five
        // group totals worked out above.
        String strGrandTotal = order.getFld_grand_total();

        tvDripTotal.setText(strDripTotal);
        tvOtherTotalgst12.setText(strOtherTotalgst12);
        tvOtherTotalgst18.setText(strOtherTotalgst18);
        tvDripTotalPVC.setText(strDripTotalPVC);
        tvOtherTotalPVC.setText(strOtherTotalPVC);
        // The percentage labels are fixed text appended to the stored GST amounts, not computed
        // from them: 12% for drip, PVC drip and the first other group, 18% for the second other
        // group and PVC other.
        tvDripGST.setText(strDripGST+" (12%)");
        tvOther12GST.setText(strOtherGST12+" (12%)");
        tvOther18GST.setText(strOtherGST18+" (18%)");
        tvDripGSTPVC.setText(strDripGSTPVC+" (12%)");
        tvOtherGSTPVC.setText(strOtherGSTPVC+" (18%)");

        tvDripGrandTotal.setText(dripGrandTotal);
        tvOther12GrandTotal.setText(other12GrandTotal);
        tvOther18GrandTotal.setText(other18GrandTotal);
        tvDripPVCGrandTotal.setText(pvcDripGrandTotal);
        tvOtherPVCGrandTotal.setText(pvcOtherGrandTotal);
        tvGrandTotal.setText(strGrandTotal);


        btnOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces content_frame with a details fragment that gets the order's detail
                // list, and adds the change to the back stack so Back returns to this summary.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                FragmentOrderHistoryOrderDetails fragOrderDetails = new FragmentOrderHistoryOrderDetails();
                fragOrderDetails.setOrderDetails(order.getOrderDetails());
                transaction.replace(R.id.content_frame, fragOrderDetails, "NewFragmentTag");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Approval is offered only for orders placed by someone else and still pending with the manager
        if (!strUserId.equals(order.getFld_emp_id())){
            isShowApproval = true;
        }
        if (isShowApproval){
            // The null check comes before equals so that a missing manager status hides the row
            // instead of throwing.
            if (order.getFld_manager_status()!= null && order.getFld_manager_status().equals("0")){
                trOrderStatus.setVisibility(View.VISIBLE);
            }else  trOrderStatus.setVisibility(View.GONE);
        }else trOrderStatus.setVisibility(View.GONE);

        btnDeclinedOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before the connection check, so newStatus becomes 2 even when the tap ends
                // with the offline toast.
                newStatus = 2;
                if (cd.isConnectingToInternet()) {

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    View mView = getActivity().getLayoutInflater().inflate(R.layout.popup_schedule_cancel, null);

                    // The reason field lives in the popup's own inflated view, so it is looked up
                    // there and not in rootview.
                    final EditText et_cancel_reason = mView.findViewById(R.id.et_cancel_reason);

                    Button btnClose = mView.findViewById(R.id.btnCancelPopup);
                    Button btnCancelOrder = mView.findViewById(R.id.btnCancelOrder);
                    mBuilder.setView(mView);
                    final AlertDialog dialog = mBuilder.create();
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trimmed first, so a reason of only spaces counts as empty and the
                            // dialog stays open.
                            String cancelReason = et_cancel_reason.getText().toString().trim();
                            if (cancelReason.isEmpty()) {
                                Toast.makeText(getActivity(), "Enter Cancellation Reason !", Toast.LENGTH_SHORT).show();
                            } else {
                                // This toast appears as soon as the reason is accepted, before
                                // updateOrderStatus sends anything; the server's reply is shown
                                // later as a toast of its own.
                                Toast.makeText(getActivity(), "Canceled Successfully!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                updateOrderStatus(newStatus, cancelReason);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(mContext, "No Internet Connection ...!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnApproveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval sends an empty cancelledReason, since updateOrderStatus always puts
                // that key in the request.
                newStatus = 1;
                if (cd.isConnectingToInternet()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // Yes button clicked
                                    updateOrderStatus(newStatus, "");
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // No button clicked
                                    break;
                            }

                        }

                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Because the dialog cannot be cancelled, only Yes or No closes it, and only
                    // Yes triggers the update.
                    builder.setMessage("Are you sure you want to approve order?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit")
                            .show();
                } else {
                    Toast.makeText(mContext, "No Internet Connection ...!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows a progress dialog that cannot be cancelled, builds the form map and enqueues the call
     * asynchronously; every callback path dismisses the dialog. For an approval the map holds
     * empId, orderId, orderStatus "1" and cancelledReason "".
     */
    public void updateOrderStatus(int status, String cancelledReason) {
        try {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            dialog.setCancelable(false);
            dialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("empId", strUserId);
            params.put("orderId", order.getFld_order_id());
            params.put("orderStatus", String.valueOf(status));
            params.put("cancelledReason", cancelledReason);
            MyRetrofit.getRetrofitAPI().updateOrderStatus(params).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    try {
                        // This fallback text is kept unless the body has a message that is not
                        // null and not empty.
                        String message= "Something went wrong..!";
                        if (response.body() != null && response.body().getMessage()!=null && !response.body().getMessage().isEmpty()){
                            message= response.body().getMessage();
                        }
                        // A reply counts as success only when the body exists, getStatus is true
                        // and getResult equals "success". Both branches show the message and pop
                        // the back stack, so the user leaves this screen whatever the result.
                        if (response.body() != null && response.body().getStatus()&&
                                response.body().getResult().equals("success")){
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }catch (Exception e){
                        // Reached, for example, when getResult returns null and equals throws. The
                        // dialog is dismissed again, a generic error toast is shown, and nothing
                        // is popped, so the summary stays open.
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    // On a network failure the screen is not popped, so the user can press approve
                    // or decline again.
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            // Catches exceptions thrown while the dialog and request are being built, before
            // anything is enqueued.
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }
}
