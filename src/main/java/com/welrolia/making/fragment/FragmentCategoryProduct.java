/*
 * Loads product categories, each holding its own products, and then either opens one category's
 * products directly or lists all categories. The data comes either from a POST to the category
 * endpoint or from the raw response string cached in the "WELROLIA" preferences. init uses the
 * isGetProduct flag to pick the source. getCategoryProduct sends the request, and once a reply
 * parses to at least one category, it caches that reply and clears the flag.
 * ParseJSON_category_product refills the shared MyArrList_category_details list and picks the
 * screen. CategoryAdapter reads that same list and opens a product list fragment for the tapped
 * row.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.welrolia.model.ProductCategory;
import com.welrolia.model.ProductDetails;
import com.welrolia.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows product categories from the server response or the copy cached in the "WELROLIA"
 * preferences. It opens the product carousel directly when there is exactly one category.
 */
public class FragmentCategoryProduct extends Fragment {
    /**
     * The inflated layout. It is set in onCreateView before init runs, because init looks up the
     * header text and the RecyclerView inside it.
     */
    View rootview;
    RecyclerView rv_category;
    ProgressDialog dialog;
    ClassConnectionDetector cd;

    /**
     * The parsed categories. CategoryAdapter keeps a reference to this same list object, not a
     * copy, and ParseJSON_category_product clears and refills it.
     */
    ArrayList<ProductCategory> MyArrList_category_details;

    CategoryAdapter categoryArrayAdapter;
    TextView tvHeaderText;

    /**
     * Read from preferences in init. It defaults to true, so on a first run with nothing stored
     * the data comes from the server.
     */
    boolean isGetProduct;
    /**
     * A missing cache entry comes back as an empty string. JSONArray cannot parse that, so the
     * catch swallows the error and the empty list ends in the no-record toast.
     */
    String products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);

        // init must run after rootview is assigned, since it finds views inside the inflated
        // layout.
        init();
        return rootview;
    }

    public void init() {
        SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        isGetProduct = prefs.getBoolean("isGetProduct", true);

        // ClassGlobal.ll_appbar is a static view shared with the hosting activity. Each time this
        // view is created, init makes the app bar, logo and menu visible and sets the logo text.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu_Layout = getActivity().findViewById(R.id.ll_menu);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Category List");
        ll_menu_Layout.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        // A fresh list on every onCreateView, so categories from an earlier view never reach the
        // new RecyclerView.
        MyArrList_category_details = new ArrayList<ProductCategory>();

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Products");

        rv_category = rootview.findViewById(R.id.rv_category);

        cd = new ClassConnectionDetector(getActivity());

        // Fetch from the server only once; afterwards use the cached response
        if (isGetProduct) {
            // With no connection, nothing is requested and no message is shown. The flag stays
            // true, so the next visit tries the server again.
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            }
        } else {
            products = prefs.getString("products", "");
            ParseJSON_category_product(products);
        }

    }


    /**
     * Posts an empty form to ClassGlobal.Base_Url + "get_category_product_details" behind a
     * progress dialog that cannot be cancelled. Volley delivers the reply to the listeners below
     * on the main thread, which is why they can touch views directly.
     */
    private void getCategoryProduct() {
        // A local dialog captured by both listeners, so whichever listener runs can dismiss it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_category_product_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A fragment that has left its activity (e.g. on rotation) drops the reply:
                        // its dialog went with that activity, and the new fragment asks again.
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        ParseJSON_category_product(response);

                        // An empty or unreadable reply is not kept, so the next visit asks again.
                        if (MyArrList_category_details.size() == 0) return;

                        SharedPreferences.Editor editor = getActivity()
                                .getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).edit();
                        editor.putString("products", response);
                        // After the first response that gives categories, init reads the cached
                        // "products" string and no longer calls the server.
                        editor.putBoolean("isGetProduct", false);
                        editor.commit();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        // Shows Volley's error text to the user. isGetProduct is left true, so a
                        // later visit retries the request.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The request sends no body parameters.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Each attempt may take 25 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new request queue, stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Stopping the queue once its single request finishes releases the queue's dispatcher
        // threads; without this, every call would leave a queue running.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Parses a JSON array of categories, each with a "product" array, into ProductCategory objects
     * that hold ProductDetails, then chooses the screen from the count. For example, a reply with
     * one category of three products opens FragmentProductNew with those three; two or more
     * categories fill the RecyclerView; zero categories shows a toast.
     */
    private void ParseJSON_category_product(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                // The list is cleared only once the reply is known to be a non-empty array. A
                // reply that fails to parse, or an empty array, leaves earlier categories in
                // place.
                MyArrList_category_details.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every category needs a "product" array and every product needs all eight
                    // string fields. A missing key throws, and the catch ends the whole loop, so
                    // categories parsed before the bad entry are kept and the rest are lost.
                    JSONArray product_array = jsonObject.getJSONArray("product");

                    ArrayList<ProductDetails> product_Details = new ArrayList<>();
                    ProductDetails productDetails;
                    for (int j = 0; j < product_array.length(); j++) {
                        productDetails = new ProductDetails(product_array.getJSONObject(j)
                                .getString("fld_product_id"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_name"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_path"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_contents"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_dosage"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_short_details"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_content_hindi"),
                                product_array.getJSONObject(j)
                                        .getString("fld_product_content_marathi")
                        );
                        product_Details.add(productDetails);
                    }

                    MyArrList_category_details.add(new ProductCategory(jsonObject.getString("fld_category_id"),
                            jsonObject.getString("fld_category_name"),
                            jsonObject.getString("fld_category_path"), product_Details));
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged; the size check below still runs on whatever was
            // collected.
            e.printStackTrace();
        }
        if (MyArrList_category_details.size() > 0) {
            // A single category opens its products in the carousel directly
            if (MyArrList_category_details.size() == 1) {
                String fld_category_id = MyArrList_category_details.get(0).getFld_category_id();
                String fld_category_name = MyArrList_category_details.get(0).getFld_category_name();
                ArrayList<ProductDetails> fld_product_details = MyArrList_category_details.get(0).getProduct();

                Bundle bundle = new Bundle();
                // The id and name travel under the keys "crop_id" and "crop_name", the same keys
                // the adapter's click handler uses.
                bundle.putString("crop_id", fld_category_id);
                bundle.putString("crop_name", fld_category_name);
                FragmentProductNew fragmentProductNew = new FragmentProductNew();
                // The products are handed over through a setter rather than the arguments Bundle.
                fragmentProductNew.setMyArrList_product_details(fld_product_details);
                fragmentProductNew.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransactions = fragmentManager.beginTransaction();
                // The carousel is added over this one rather than replacing it, and it
                // goes on the back stack as "Products", so Back returns here. A reply that
                // arrives while the app is stopped still opens it.
                fragmentTransactions.add(R.id.content_frame, fragmentProductNew);
                fragmentTransactions.addToBackStack("Products");
                fragmentTransactions.commitAllowingStateLoss();

            } else {
                // Each call builds a new adapter and layout manager over the same shared list.
                rv_category.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
                rv_category.setLayoutManager(layoutManager);
                rv_category.setItemAnimator(new DefaultItemAnimator());
                rv_category.setAdapter(categoryArrayAdapter);
            }
        } else
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
    }


    // RecyclerView Adapter
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        /**
         * The same list object as the fragment's field of this name, passed in by the constructor.
         */
        ArrayList<ProductCategory> MyArrList_category_details;
        Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            public MyViewHolder(View view) {
                super(view);

                // The category name is shown in the view with id tvLanguageName from
                // list_item_category.
                tvCategoryName = view.findViewById(R.id.tvLanguageName);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }
        }

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> categoryList) {
            this.MyArrList_category_details = categoryList;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
            final String fld_category_id = MyArrList_category_details.get(position).getFld_category_id();
            final String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();
            final ArrayList<ProductDetails> productMasterArrayList = MyArrList_category_details.get(position).getProduct();

            // Spaces become %20 so the path can sit in a URL. For example, "seed mix.png" becomes
            // "seed%20mix.png", appended to ClassGlobal.IMAGE_URL + "category/".
            String space_image_path = fld_category_path.replaceAll(" ", "%20");
            // A path that is blank after trimming skips loading and shows the noimage placeholder.
            if (fld_category_path.trim().length() > 0) {
                String category_image_url = ClassGlobal.IMAGE_URL + "category/" + space_image_path;
                try {
                    // The spinner stays visible until Picasso's callback runs. Both outcomes hide
                    // it, and a failure puts in the placeholder image.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(category_image_url)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.progressView.setVisibility(View.GONE);
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Every view is set explicitly because holders are recycled and may still show an
                // earlier row's image or spinner.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }
            holder.tvCategoryName.setText(fld_product_category);
            // Each bind sets a new listener that captures this row's values, so a recycled holder
            // opens the category it now shows.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crop_id", fld_category_id);
                    bundle.putString("crop_name", fld_product_category);
                    FragmentProductList fragmentProductList = new FragmentProductList();
                    fragmentProductList.setMyArrList_product(productMasterArrayList);
                    fragmentProductList.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransactions = fragmentManager.beginTransaction();
                    // Added over the category list with an unnamed back-stack entry, so Back
                    // returns here. Unlike the single-category path, this uses commit, which
                    // throws if the activity has already saved its state.
                    fragmentTransactions.add(R.id.content_frame, fragmentProductList);
                    fragmentTransactions.addToBackStack(null);
                    fragmentTransactions.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when the list is null.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;
        }
    }

}
