/*
 * Builds an order for one state from server data. Categories arrive with their products and appear
 * as equal-width tabs, and the selected tab's products fill a vertical list that a debounced text
 * search can narrow. A product's add button opens a dialog listing its packings with rate and
 * unit; ticking a packing adds that ProductDetails object to the static
 * productDetailsGridDataArrayList, and unticking removes it. Confirm hands that list to
 * FragmentPlaceOrderSubmit and swaps that screen into content_frame on the back stack. setStateId
 * must run before the view is created, and since the basket is static, selections outlive this
 * instance and are shared by every instance.
 */
package com.welrolia.making.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Category;
import com.welrolia.model.Product;
import com.welrolia.model.ProductDetails;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.ClassMyTextView;
import com.welrolia.utils.MyRetrofit;
import com.welrolia.utils.SelectionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The category adapter reads categoryArrayList, selectedCategoryPosition and widthForCategory
 * straight from these fields, so assigning a new list and notifying is enough to redraw the tabs.
 * Product adapters instead keep the list they were built with, so each change of the shown
 * products builds and attaches a new adapter.
 */
public class FragmentPlaceOrderAddProducts extends Fragment {

    SelectionCallback selectionCallback;
    ClassConnectionDetector cd;
    String strStateId;
    private ArrayList<ProductDetails> productAddedGridDataArrayList = new ArrayList<>();
    TextView tvHeaderText;
    RecyclerView recyclerViewCategories;
    RecyclerView recyclerViewProducts;
    AutoCompleteTextView productAutocomplete;
    Context context;
    Button btnAdd;
    ProductRecyclerAdapter recyclerAdapter;
    ProductDetailsRecyclerViewAdapter adapter;
    /**
     * Latest trimmed search text, written on every edit and read when the debounce timer fires.
     */
    String strProductName = "";
    Product productObject;
    /**
     * Reused by every search: cleared and refilled in place rather than replaced.
     */
    ArrayList<Product> productFilteredArrayList = new ArrayList<>();
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Products of the selected category, taken by reference from the category object; it is both
     * the search source and the list restored when the search box is emptied.
     */
    ArrayList<Product> productArrayList = new ArrayList<>();
    /**
     * Index into categoryArrayList of the highlighted tab; the value 0 also drives the first-tab
     * auto-load in the category bind.
     */
    int selectedCategoryPosition = 0;
    ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
    /**
     * Created with the fragment so init can attach it before any category arrives; until then it
     * reports zero rows because the list is empty.
     */
    CategoryRecyclerAdapter categoryRecyclerAdapter = new CategoryRecyclerAdapter();
    ArrayList<ProductDetails> productMasterArrayList = new ArrayList<>();
    String productName = "";
    Button btnConfirmOrder;
    /**
     * Pixel width given to each category tab, set from getCategoryWidth once categories are known;
     * 0 before that.
     */
    int widthForCategory;
    /**
     * The order basket. Being static, it keeps its entries after this fragment's view or instance
     * is gone, and checkbox clicks in any packing dialog edit it directly.
     */
    public static ArrayList<ProductDetails> productDetailsGridDataArrayList = new ArrayList<>();
    /**
     * Rebuilt by productsDialog on every add tap; the close icon's listener dismisses whichever
     * dialog this field holds at that moment.
     */
    public static Dialog popup_dialog_products;
    View rootview;

    public void setCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Needed before onCreateView, because init sends the category request at once using this
     * value.
     */
    public void setStateId(String strStateId){
        this.strStateId = strStateId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_place_order_add_products, container, false);
        cd = new ClassConnectionDetector(getActivity());
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Place Order");
        // Reset on every view creation so a view rebuilt from the back stack starts on the first
        // tab, which also lets the category bind load that tab's products without a tap.
        selectedCategoryPosition = 0;

        init();

        return rootview;
    }

    /**
     * Posts the stateId asynchronously and blocks the screen with a non-cancelable progress dialog
     * while it runs. Retrofit on Android delivers both callbacks on the main thread, so the views
     * and adapters can be touched directly inside them.
     */
    private void getCategorySubcategory() {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("stateId", strStateId);

            MyRetrofit.getRetrofitAPI().getCategorySubCategory(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response) {
                    // Dismissed before the body is inspected, so the dialog closes on success, on
                    // a bad status and on a parse exception alike. A fragment that was left
                    // meanwhile has no activity to measure or to show a toast in.
                    dialog.dismiss();
                    if (getActivity() == null) return;
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The adapter reads this field, so swapping the reference and
                            // notifying redraws the tabs. Rows bind on the next layout pass, after
                            // widthForCategory is set just below, so the first tabs drawn already
                            // get the computed width.
                            categoryArrayList = response.body().getResult();
                            categoryRecyclerAdapter.notifyDataSetChanged();
                            widthForCategory = getCategoryWidth();
                        } else {
                            // Reached when the body is missing or its status is false; the lists
                            // keep whatever they held before.
                            Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t) {
                    dialog.dismiss();
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while building or enqueuing the call; failures inside
            // the callbacks are handled there.
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Splits the display width, minus 10 px, evenly among the categories with integer division.
     * Example: a 1080 px wide display and 4 categories give (1080 - 10) / 4 = 267 px per tab, and
     * the 2 px remainder is dropped. It measures through getActivity(), so it needs the fragment
     * to be attached.
     */
    private int getCategoryWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int widthForOneCat = (width - 10) / categoryArrayList.size();
        return widthForOneCat;
    }

    /**
     * Looks up views, wires confirm and search, starts the category request, then attaches the
     * layout managers. The response arrives later on the main thread, so both managers are in
     * place before any list is filled.
     */
    private void init() {

        recyclerViewCategories = rootview.findViewById(R.id.recyclerViewCategories);
        recyclerViewProducts = rootview.findViewById(R.id.recyclerViewProducts);
        productAutocomplete = rootview.findViewById(R.id.productAutocomplete);
        btnConfirmOrder = rootview.findViewById(R.id.btnConfirmOrder);

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm needs at least one ticked packing in the static basket, and that basket
                // itself is what the submit screen receives.
                if (productDetailsGridDataArrayList.size() > 0) {
                    FragmentPlaceOrderSubmit fragmentPlaceOrderSubmit = new FragmentPlaceOrderSubmit();
                    fragmentPlaceOrderSubmit.setOrderProductData(productDetailsGridDataArrayList);
                    // The keyboard is hidden before the swap so it does not stay open over the
                    // next screen.
                    ClassGlobal.hideKeyboard(getActivity());
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragmentPlaceOrderSubmit);
                    // The back stack entry lets Back return here; the basket, being static, still
                    // holds the selections.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(getActivity(), "Please add atleast one product..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Debounced search: filters the product list once typing pauses
        productAutocomplete.addTextChangedListener(new TextWatcher() {
            // One timer per watcher. Each edit cancels it and schedules a fresh task, so a search
            // runs only after 1000 ms without edits. Example: typing r, i, c, e 200 ms apart runs
            // a single search 1000 ms after the e.
            private Timer timer = new Timer();
            private final long DELAY = 1000;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    strProductName = productAutocomplete.getText().toString().trim();
                    // A cancelled Timer cannot schedule again, hence the new instance on the next
                    // line.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // The TimerTask runs on the timer's background thread, and
                                        // views must change on the UI thread. If the fragment has
                                        // left its activity, getActivity() is null and the
                                        // resulting exception is caught and printed below.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // strProductName is read here at fire time, so the
                                                // search uses the newest text even if it differs
                                                // from the edit that scheduled this task.
                                                if (strProductName.length() > 0) {
                                                    performSearch(strProductName.trim().toLowerCase(), productArrayList);
                                                } else {
                                                    // An empty box restores the whole selected category
                                                    // by attaching a fresh adapter over
                                                    // productArrayList.
                                                    recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                                                    recyclerViewProducts.setAdapter(recyclerAdapter);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Without a connection no request is made and both lists stay empty, with no message
        // shown.
        if (cd.isConnectingToInternet()) {
            getCategorySubcategory();
        }

        LinearLayoutManager layoutManageCategories = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategories.setLayoutManager(layoutManageCategories);
        recyclerViewCategories.setAdapter(categoryRecyclerAdapter);

        // Default vertical orientation for the product list.
        LinearLayoutManager layoutManageProducts = new LinearLayoutManager(getActivity());
        recyclerViewProducts.setLayoutManager(layoutManageProducts);

    }

    /**
     * Opens a dialog listing the packings of the product at position in dataArrayList, each with a
     * checkbox that edits the static basket. The dialog can be closed by tapping outside, by Back
     * or by the close icon. The callback is passed on to the packing adapter.
     */
    private void productsDialog(final ArrayList<Product> dataArrayList, String productName, final int position, final SelectionCallback selectionCallback) {
        popup_dialog_products = new Dialog(getActivity());
        popup_dialog_products.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog_products.setContentView(R.layout.custom_dialog_products);
        popup_dialog_products.setCanceledOnTouchOutside(true);
        popup_dialog_products.setCancelable(true);
        final RecyclerView productDetailsRecyclerView = popup_dialog_products.findViewById(R.id.rvProducts);
        final TextView tvProductName = popup_dialog_products.findViewById(R.id.tvProductName);
        btnAdd = popup_dialog_products.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        try {
            ImageView imgClose = popup_dialog_products.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_dialog_products.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvProductName.setText(productName);
        // The adapter gets the product's own ProductDetails list, so the checked flags set in the
        // dialog stay on those objects and show again when the same product is reopened.
        adapter = new ProductDetailsRecyclerViewAdapter(dataArrayList.get(position).getProductDetails(), selectionCallback);
        if (dataArrayList.size() > 0) {
            productDetailsRecyclerView.setHasFixedSize(true);
            productDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            productDetailsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            productDetailsRecyclerView.setAdapter(adapter);
        }
        popup_dialog_products.show();
    }

    /**
     * Case-insensitive substring match on trimmed product names over the list given, which the
     * watcher passes as the selected category's products. Example: the text "oil" keeps "Mustard
     * Oil" and "Oil Cake" but not "Ghee". A null name compares as an empty string, which never
     * contains the non-empty text the watcher passes.
     */
    private void performSearch(String text, ArrayList<Product> dataArrayList) {
        if (dataArrayList != null) {
            // Cleared before each run so results never pile up across searches.
            productFilteredArrayList.clear();
            for (int i = 0; i < dataArrayList.size(); i++) {
                String productName = dataArrayList.get(i).getFld_product_name() != null ? dataArrayList.get(i).getFld_product_name().trim().toLowerCase() : "";
                if (productName.contains(text)) {
                    productFilteredArrayList.add(dataArrayList.get(i));
                }
            }
        }

        // On no match a toast is shown and the product view is emptied: an adapter attached by an
        // earlier search shares the list just cleared, so it is replaced too.
        if (productFilteredArrayList.size() == 0) {
            Toast.makeText(getActivity(), "No Products Found.!", Toast.LENGTH_SHORT).show();
            recyclerAdapter = new ProductRecyclerAdapter(productFilteredArrayList);
            recyclerViewProducts.setAdapter(recyclerAdapter);
            recyclerAdapter.notifyDataSetChanged();
        } else {
            // A new adapter is attached even when one already wraps this same list, so the whole
            // list is redrawn.
            recyclerAdapter = new ProductRecyclerAdapter(productFilteredArrayList);
            recyclerViewProducts.setAdapter(recyclerAdapter);
            recyclerAdapter.notifyDataSetChanged();
        }
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard shows, so the
        // results stay where they were laid out.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }

    private class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        /**
         * Holds the whole row so the click listener covers the row, not just its text.
         */
        View view;

        public CategoryRecyclerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvCategoryName = itemView.findViewById(R.id.tvLanguageName);
        }
    }

    /**
     * Draws one tab per category from the fragment's fields and owns no data of its own.
     */
    private class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {


        @Override
        public int getItemCount() {
            return categoryArrayList != null ? categoryArrayList.size() : 0;
        }

        @Override
        public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_category, parent, false);
            return new CategoryRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CategoryRecyclerViewHolder holder, final int position) {

            // The width is forced on every bind because it depends on the category count, which is
            // known only after the response.
            ViewGroup.LayoutParams lp = holder.tvCategoryName.getLayoutParams();
            lp.width = widthForCategory;
            holder.tvCategoryName.setLayoutParams(lp);

            holder.tvCategoryName.setText(categoryArrayList.get(position).getFldCategoryName().toUpperCase());
            // The highlighted colour marks the tab at selectedCategoryPosition; every other tab
            // gets the deselected colour.
            holder.tvCategoryName.setBackgroundColor(position == selectedCategoryPosition ?
                    getResources().getColor(R.color.colorSelectedTab) :
                    getResources().getColor(R.color.colorDeselectedTab));
            // While the first tab is selected, every category bind reloads that tab's products,
            // unless a search is typed, whose results stay shown. This is how the product list
            // fills on first load without a tap. Other tabs load only through the click below.
            if (selectedCategoryPosition == 0) {
                productArrayList = categoryArrayList.get(selectedCategoryPosition).getProducts();
                if (productArrayList != null && productArrayList.size() > 0 && productAutocomplete.getText().toString().trim().length() == 0) {
                    recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                    recyclerViewProducts.setAdapter(recyclerAdapter);
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it gives the row's current
                    // place, not the position captured when the row was bound.
                    selectedCategoryPosition = holder.getAdapterPosition();
                    // Notifying rebinds all tabs, which moves the highlight to the tapped one.
                    categoryRecyclerAdapter.notifyDataSetChanged();
                    // Recomputed on each tap; the category count only changes in the response, so
                    // the result matches the earlier value.
                    widthForCategory = getCategoryWidth();
                    // The search text is not cleared here, so a tap shows the full category while
                    // the box may still hold a query.
                    productArrayList = categoryArrayList.get(selectedCategoryPosition).getProducts();
                    if (productArrayList != null && productArrayList.size() > 0) {
                        recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                        recyclerViewProducts.setAdapter(recyclerAdapter);
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        // Attached even for an empty or null list, so the previous category's
                        // products disappear; the adapter counts null as zero rows.
                        recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                        recyclerViewProducts.setAdapter(recyclerAdapter);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Keeps the list it was built with; the fragment attaches a new instance whenever the shown
     * products change.
     */
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        ArrayList<Product> productArrayList;

        public ProductRecyclerAdapter(ArrayList<Product> productArrayList) {
            this.productArrayList = productArrayList;
        }

        @Override
        public int getItemCount() {
            return productArrayList != null ? productArrayList.size() : 0;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_add_products, parent, false);
            return new RecyclerViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position gets its own view type, so a holder only ever binds its own position, and
         * the position captured by the click listener below stays right for that row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

            // position indexes the list this adapter was built with, which may be the filtered
            // list or a category's full list.
            Product object = productArrayList.get(position);

            holder.tvProductName.setText(object.getFld_product_name());
            holder.tvPacking.setText(": " + object.getFld_packing_size());

            holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets this adapter's list and row position, and the row's
                    // displayed name as its title; onItemDeSelected in the callback refreshes this
                    // product list.
                    productsDialog(productArrayList, holder.tvProductName.getText().toString(), position, new SelectionCallback() {
                        @Override
                        public void saveProductDetails(ArrayList<ProductDetails> productDetailsArrayListUpdated) {


                        }

                        @Override
                        public void onItemSelected(int position, int qty) {

                        }

                        @Override
                        public void onItemDeSelected(int position, int qty) {
                            ProductRecyclerAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

    }

    /**
     * The product adapter writes only tvProductName, tvPacking and btnAddToCart's listener; the
     * other views are looked up but not set there.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName;
        TextView tvPacking;
        CheckBox cBox;
        ClassMyTextView tvSelectedProductPacking;
        ClassMyTextView tvSelectedProductUnit;
        TableRow trProductsSelection;
        Button btnAddToCart;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvPacking = itemView.findViewById(R.id.tvPacking);
            cBox = itemView.findViewById(R.id.cBox);
            tvSelectedProductPacking = itemView.findViewById(R.id.tvSelectedProductPacking);
            tvSelectedProductUnit = itemView.findViewById(R.id.tvSelectedProductUnit);
            trProductsSelection = itemView.findViewById(R.id.trProductsSelection);
            btnAddToCart = itemView.findViewById(R.id.btnAddToCart);
        }
    }


    /**
     * Lists one product's packings. A tick is kept in two places, the ProductDetails flag and the
     * static basket, and each bind reconciles the two.
     */
    public class ProductDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ProductDetailsRecyclerViewAdapter.ProductDetailsRecyclerViewHolder> {

        ArrayList<ProductDetails> productDetailsArrayList;
        SelectionCallback selectionCallback;
        boolean ischeckedd;


        public ProductDetailsRecyclerViewAdapter(ArrayList<ProductDetails> productDetailsArrayList, SelectionCallback selectionCallback) {
            this.productDetailsArrayList = productDetailsArrayList;
            this.selectionCallback = selectionCallback;
        }

        @Override
        public int getItemCount() {
            return productDetailsArrayList != null ? productDetailsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ProductDetailsRecyclerViewHolder holder, final int position) {
            // String.format with %s prints a null field as the text null.
            holder.tvPacking.setText(String.format("%s", productDetailsArrayList.get(position).getFld_packing()));
            // The rate is shown with a rupee sign in front.
            holder.tvRate.setText(String.format("₹ %s", productDetailsArrayList.get(position).getFld_rate_with_gst()));
            holder.tvUnit.setText(String.format("%s", productDetailsArrayList.get(position).getFld_unit()));

            try {
                // The item's own flag gives the first state of the box.
                if (productDetailsArrayList.get(position).isChecked()) {
                    holder.checkProduct.setChecked(true);
                } else {
                    holder.checkProduct.setChecked(false);
                }

                // The shared order list decides the final checked state
                ProductDetails productDetailsNew = productDetailsArrayList.get(position);
                // Any basket entry with the same product details id then overrides that state, so
                // an entry that is a different object with the same id still counts. If several
                // entries match, the last one decides.
                for (ProductDetails productDetails : productDetailsGridDataArrayList) {
                    if (productDetails.getFld_product_details_id().equals(productDetailsNew.getFld_product_details_id())) {
                        int index = productDetailsGridDataArrayList.indexOf(productDetails);
                        if (productDetailsGridDataArrayList.get(index).isChecked()) {
                            holder.checkProduct.setChecked(true);
                        } else {
                            holder.checkProduct.setChecked(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ProductDetailsRecyclerViewAdapter.ProductDetailsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product_details, parent, false);

            return new ProductDetailsRecyclerViewHolder(v);
        }

        /**
         * One view type per position, as in the product adapter, so holders are not shared between
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        public class ProductDetailsRecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView tvPacking;
            TextView tvUnit;
            TextView tvRate;
            CheckBox checkProduct;
            View view;

            public ProductDetailsRecyclerViewHolder(View itemView) {
                super(itemView);

                tvPacking = itemView.findViewById(R.id.tvPacking);
                tvUnit = itemView.findViewById(R.id.tvUnit);
                tvRate = itemView.findViewById(R.id.tvRate);
                checkProduct = itemView.findViewById(R.id.checkProduct);
                view = itemView;

                // Set once per holder; getAdapterPosition finds the row at click time. A tick
                // appends the row's object to the basket and sets its flag. Unticking removes it
                // from the basket by equals and clears the flag, and the bind above reads both.
                checkProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkProduct.isChecked()) {
                            productDetailsGridDataArrayList.add(productDetailsArrayList.get(getAdapterPosition()));
                            productDetailsArrayList.get(getAdapterPosition()).setChecked(true);
                        } else {
                            productDetailsGridDataArrayList.remove(productDetailsArrayList.get(getAdapterPosition()));
                            productDetailsArrayList.get(getAdapterPosition()).setChecked(false);
                        }

                    }
                });
            }
        }

    }

}
