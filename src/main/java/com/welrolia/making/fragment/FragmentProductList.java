/*
 * Shows a list of products handed in by the caller, each row with a name and a thumbnail, and
 * opens a details screen when a row is tapped. The list must be set through setMyArrList_product
 * before the view is created, because init reads its size straight away. The category name and ID
 * come from the fragment arguments. onCreateView inflates the layout and calls init, which wires a
 * vertical RecyclerView to the private adapter, or shows a toast and pops the back stack when the
 * list is empty. The adapter loads each row's first image with Picasso. On a tap it adds a
 * FragmentProductDetails carrying the whole list, the tapped position and that product's ID.
 */
package com.welrolia.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.ProductCategory;
import com.welrolia.model.ProductDetails;
import com.welrolia.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentProductList extends Fragment {
    View rootview;
    RecyclerView rv_category;
    ClassConnectionDetector cd;
    ProductsAdapter productsAdapter;
    TextView tvCategoryName;
    ProgressDialog dialog;
    ArrayList<ProductCategory> MyArrList_category_details;
    ArrayList<ProductDetails> productDetailsArrayList;
    String strCategoryId = "";
    boolean isGetProduct;

    /**
     * Stores the caller's list by reference; init's size check, the adapter's item count and the
     * row click all read this field.
     */
    public void setMyArrList_product(ArrayList<ProductDetails> mArrList_product_details) {
        this.productDetailsArrayList = mArrList_product_details;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself; rootview must be set before init, which looks up views inside it.
        rootview = inflater.inflate(R.layout.xml_category, container, false);
        init();
        return rootview;
    }

    public void init() {
        Bundle bundle = this.getArguments();
        // Without arguments both the name and the ID fall back to an empty string; with arguments,
        // a missing key gives null, which setText shows as empty text.
        String categoryName = bundle != null ? bundle.getString("crop_name") : "";
        strCategoryId = bundle != null ? bundle.getString("crop_id") : "";
        // These views belong to the host activity, so the fragment must be attached here; the app
        // bar and menu are switched on for this screen.
        getActivity().findViewById(R.id.ll_appbar).setVisibility(View.VISIBLE);
        SharedPreferences sharedpreferences= getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written to the WELROLIA preferences file.
        this.isGetProduct=sharedpreferences.getBoolean("isGetProduct", true);
        getActivity().findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        MyArrList_category_details = new ArrayList<ProductCategory>();
        rv_category = rootview.findViewById(R.id.rv_category);
        tvCategoryName = rootview.findViewById(R.id.tvLanguageName);
        tvCategoryName.setText(categoryName);
        cd = new ClassConnectionDetector(getActivity());

        // One or more items get a vertical list; with none, the user sees a toast and is sent
        // back.
        if (productDetailsArrayList.size() > 0) {

            // The RecyclerView's own size does not depend on its contents, so it can skip a
            // relayout when items change.
            rv_category.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            productsAdapter = new ProductsAdapter(getActivity(), productDetailsArrayList);
            rv_category.setLayoutManager(mLayoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(productsAdapter);

        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            // Pops the most recent back-stack entry to return to the previous screen; the pop runs
            // asynchronously, after init returns.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Binds each ProductDetails to a row with a name, a thumbnail and a progress spinner, and
     * sends taps to the details screen.
     */
    private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

        Context mContext;
        ArrayList<ProductDetails> productArrayList;

        public ProductsAdapter(Context context, ArrayList<ProductDetails> productArrayList) {
            this.productArrayList = productArrayList;
            this.mContext = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
          String productName = productArrayList.get(position).getFld_product_name();
            String strProductId = productArrayList.get(position).getFld_product_id();
            String image_path = productArrayList.get(position).getFld_product_path();
            // Spaces are escaped for the URL before splitting. For example, "red box.jpg,b.jpg"
            // becomes "red%20box.jpg,b.jpg", and only "red%20box.jpg" is loaded, from IMAGE_URL +
            // "products/".
            String imagePath=image_path.replaceAll(" ","%20");
            String image_name = "";

            // The test uses the unescaped path, so a path of only spaces counts as blank and the
            // row shows the placeholder.
            if (image_path.trim().length() > 0) {
                String path[] = imagePath.split(",");
                image_name = path[0];
                String imageUrl = ClassGlobal.IMAGE_URL + "products/" + image_name;

                try {

                    // Holders are recycled, so the spinner and image are shown again in case an
                    // earlier bind hid them; the Picasso callback hides the spinner when the load
                    // ends either way.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get().load(imageUrl).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            // A failed download replaces whatever the image view held with the
                            // placeholder.
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Resets the row the same way, so a recycled row does not keep another product's
                // picture or spinner.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            holder.tvProductName.setText(productName);
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // position and strProductId are captured at bind time; the details fragment
                    // gets the whole list plus this index.
                    bundle.putInt("position", position);
                    bundle.putString("productId", strProductId);
                    FragmentProductDetails fragment = new FragmentProductDetails();
                    fragment.setMyArrList_product_details(productDetailsArrayList);
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // add rather than replace keeps this list under the details screen, and the
                    // back-stack entry lets Back remove the details and show the list again.
                    ft.add(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's field rather than the adapter's productArrayList; init passes
            // that same list to the adapter.
            return productDetailsArrayList != null ? productDetailsArrayList.size() : 0;
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the layout
         * again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvProductName;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tvProductName = view.findViewById(R.id.tvLanguageName);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
            }
        }
    }
}
