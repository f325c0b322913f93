/*
 * Displays the line items of one past order from data handed in rather than fetched. A caller
 * passes the items through setOrderDetails before the view is created. onCreateView then builds an
 * adapter around that same list and attaches it with a vertical LinearLayoutManager. Each row
 * loads the product picture with Picasso while a progress bar shows, falling back to a placeholder
 * image. Alongside it the row shows name, packing, quantity, rate, discount and a rupee-formatted
 * amount.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.OrderDetail;
import com.welrolia.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentOrderHistoryOrderDetails extends Fragment {
    View rootview;
    TextView tvHeaderText;
    Context mContext;
    ClassConnectionDetector cd;

    RecyclerView orderDetailsRecyclerview;
    /**
     * Set only through setOrderDetails and shared by reference with the adapter. It stays null if
     * the setter is never called, which the adapter treats as zero rows.
     */
    ArrayList<OrderDetail> orderDetailListArrayList;
    OrderAdapter orderAdapter;

    /**
     * Must run before onCreateView, because init hands the current reference to the adapter. A
     * later call replaces this field but not the list the already-built adapter holds.
     */
    public void setOrderDetails(ArrayList<OrderDetail> orderDetailListArrayList) {
        this.orderDetailListArrayList = orderDetailListArrayList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_history_details, container, false);
        // Taken from the inflater so init can use it for the connection detector and for inflating
        // rows.
        mContext = inflater.getContext();
        init();
        return rootview;
    }

    private void init() {
        cd = new ClassConnectionDetector(mContext);
        orderDetailsRecyclerview = rootview.findViewById(R.id.recyclerView);
        // The adapter receives the list reference, not a copy, so changes to that list show after
        // a notify call.
        orderAdapter = new OrderAdapter(mContext, orderDetailListArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        orderDetailsRecyclerview.setLayoutManager(mLayoutManager);
        orderDetailsRecyclerview.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        Context context;
        ArrayList<OrderDetail> orderDetailListArrayList;

        public OrderAdapter(Context context, ArrayList<OrderDetail> orderDetailListArrayList) {
            this.context = context;
            this.orderDetailListArrayList = orderDetailListArrayList;
        }

        @NonNull
        @Override
        public OrderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_details, parent, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(final OrderClass holder, int position) {

            // Every bind sets both the image and the progress bar in each branch, because holders
            // are recycled and would otherwise keep a previous row's picture or spinner.
            String packing = orderDetailListArrayList.get(position).getFld_packing();
            String productImg = orderDetailListArrayList.get(position).getFld_product_path();
            if (productImg != null && !productImg.equals("")) {
                // The relative path is appended under the products folder; for example, "p1.jpg"
                // becomes IMAGE_URL + "products/p1.jpg".
                String url = ClassGlobal.IMAGE_URL + "products/" + productImg;
                try {
                    holder.progressView.setVisibility(View.VISIBLE);
                    // fit() scales the picture to the ImageView's measured size. Both callbacks
                    // hide the spinner, and an error also shows the placeholder instead of the
                    // failed image.
                    Picasso.get().load(url).fit().into(holder.productImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.productImage.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // A null or empty path shows the placeholder at once and makes no request.
                holder.productImage.setImageResource(R.mipmap.noimage);
                holder.progressView.setVisibility(View.GONE);
            }

            holder.tvProductPacking.setText(packing );
            holder.tvProductName.setText(orderDetailListArrayList.get(position).getFld_product_name());
            holder.tvProductQty.setText(orderDetailListArrayList.get(position).getFld_qty());
            // The amount is wrapped as "₹ " + value + "/-"; for example, 120 shows as "₹ 120/-".
            holder.tvFinalAmt.setText("₹ "+orderDetailListArrayList.get(position).getFld_product_amt() + "/-");
            holder.tvRate.setText(orderDetailListArrayList.get(position).getFld_rate());
            holder.tvDiscount.setText(orderDetailListArrayList.get(position).getFld_discount());

        }

        @Override
        public int getItemCount() {
            return orderDetailListArrayList != null ? orderDetailListArrayList.size() : 0;
        }

        /**
         * Holds one row's views, found once when the row is inflated and reused on every bind of
         * that holder.
         */
        public class OrderClass extends RecyclerView.ViewHolder {
            ImageView productImage;
            TextView tvProductName, tvProductQty,
                    tvFinalAmt, tvProductPacking,tvRate,tvDiscount,tvAdditionalDiscount;
            ProgressBar progressView;

            public OrderClass(View itemView) {
                super(itemView);
                productImage = itemView.findViewById(R.id.productImg);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvFinalAmt = itemView.findViewById(R.id.tvTotalAmt);
                progressView = itemView.findViewById(R.id.progressView);
                tvProductPacking = itemView.findViewById(R.id.tvProductPacking);
                tvRate = itemView.findViewById(R.id.tvRate);
                tvDiscount = itemView.findViewById(R.id.tvDiscount);
                tvAdditionalDiscount = itemView.findViewById(R.id.tvAdditionalDiscount);

            }
        }
    }
}
