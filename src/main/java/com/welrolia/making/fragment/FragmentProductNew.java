/*
 * Shows a DiscreteScrollView carousel of product thumbnails above a detail area with the current
 * product's name, HTML description and large image. The list must be set through
 * setMyArrList_product_details before onCreateView, because init only builds the adapter and
 * listeners when the list is non-empty. The fragment registers itself for scroll events, so when
 * the carousel settles, onScrollEnd calls setProductData for that position; tapping a row does the
 * same. The adapter and setProductData share the detail views and settedImage. The large image's
 * click listener reads settedImage to open FragmentFullScreenViewActivity.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;

/**
 * Serves as both listeners for its own DiscreteScrollView, typed on the adapter's holder; only
 * onScrollEnd does any work.
 */
public class FragmentProductNew extends Fragment implements
        DiscreteScrollView.ScrollStateChangeListener<FragmentProductNew.ProductsAdapter.MyViewHolder>,
        DiscreteScrollView.OnItemChangedListener<FragmentProductNew.ProductsAdapter.MyViewHolder> {

    View rootView;
    Context context;
    DiscreteScrollView recyclerViewProducts;
    TextView tvProductName;
    WebView webProductDescription;
    ImageView imgProduct;
    ProductsAdapter productsArrayAdapter;
    /**
     * The first image name of the product in the detail area, kept as stored with spaces not
     * escaped; each bind writes item 0's name here, setProductData writes the shown item's, and a
     * tap on the large image reads it.
     */
    String settedImage;
    /**
     * Starts empty so init works even if the setter is never called. Passing null to the setter
     * makes init throw.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<ProductDetails>();

    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_product_details = myArrList_product_details;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_new_products, container, false);
        init();
        return rootView;
    }

    /**
     * Views are looked up before the size check; with an empty list only a toast is shown and the
     * carousel gets no adapter or listeners.
     */
    private void init() {
        recyclerViewProducts = rootView.findViewById(R.id.recyclerViewProducts);
        tvProductName = rootView.findViewById(R.id.tvProductName);
        webProductDescription = rootView.findViewById(R.id.webProductDescription);
        imgProduct = rootView.findViewById(R.id.imgProduct);
        if (MyArrList_product_details.size() > 0) {
            productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
            recyclerViewProducts.setAdapter(productsArrayAdapter);
            customScrollviewParameters();
        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void customScrollviewParameters() {
        // Registering this fragment makes the detail area follow the carousel: onScrollEnd fills
        // it for the item that settles.
        recyclerViewProducts.addOnItemChangedListener(this);
        recyclerViewProducts.addScrollStateChangeListener(this);
        // Starts at the first item, which matches the detail content that binding fills from item
        // 0.
        recyclerViewProducts.scrollToPosition(0);
        // With ScaleTransformer, items away from the centre are drawn smaller, down to 70% of full
        // size.
        recyclerViewProducts.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.7f)
                .build());
        // Lets a fling travel past more than one item; the threshold value is passed to the
        // library as is.
        recyclerViewProducts.setSlideOnFling(true);
        recyclerViewProducts.setSlideOnFlingThreshold(1000);
    }

    /**
     * Fills the detail views for one position. Only the first of the stored path's comma-separated
     * names is shown, and the full-screen view opens it; the HTML is passed base64-encoded with its
     * charset in the MIME type, so characters such as '#' or '%' are not read as URL syntax.
     */
    public void setProductData(int position) {
        // position must be a valid index into the list; the name, description and image all come
        // from the same entry.
        tvProductName.setText(MyArrList_product_details.get(position).getFld_product_name());
        String fld_product_contents = MyArrList_product_details.get(position).getFld_product_contents();
        webProductDescription.loadData(Base64.encodeToString(fld_product_contents.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        try {
            String imagePath = MyArrList_product_details.get(position).getFld_product_path();
            // Split before escaping: "red box.jpg,b.jpg" stores "red box.jpg" in settedImage and
            // loads "red%20box.jpg".
            settedImage = imagePath.split(",")[0];
            imagePath = settedImage.replaceAll(" ", "%20");
            String imageUrl = ClassGlobal.IMAGE_URL + "products/" + imagePath;
            Picasso.get().load(imageUrl).into(imgProduct);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStart(@NonNull ProductsAdapter.MyViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollEnd(@NonNull ProductsAdapter.MyViewHolder currentItemHolder, int adapterPosition) {
        // adapterPosition is the item the carousel settled on.
        setProductData(adapterPosition);
    }

    @Override
    public void onCurrentItemChanged(@Nullable ProductsAdapter.MyViewHolder currentItemHolder, int adapterPosition) {
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable ProductsAdapter.MyViewHolder
            currentHolder, @Nullable ProductsAdapter.MyViewHolder newCurrent) {

    }

    /**
     * Binds carousel rows; each bind also writes item 0's data into the fragment's shared detail
     * views and sets the large image's click listener.
     */
    class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {

        /**
         * The same list reference the fragment passed in; inside this class the name hides the
         * outer field.
         */
        ArrayList<ProductDetails> MyArrList_product_details;
        Context mContext;

        /**
         * Holds the row's views; view is kept so the whole row can take a tap.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name;
            ImageView iv_product;
            ProgressBar progressView;
            int position;
            View view;

            public MyViewHolder(View view) {
                super(view);
                this.view = view;
                iv_product = view.findViewById(R.id.iv_product);
                tv_product_name = view.findViewById(R.id.tv_product_name);
                progressView = view.findViewById(R.id.progressView);
            }
        }

        public ProductsAdapter(Context context, ArrayList<ProductDetails> MyArrList_product_details) {
            this.MyArrList_product_details = MyArrList_product_details;
            this.mContext = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            final String image_path = MyArrList_product_details.get(position).getFld_product_path();
            // Escaped before splitting: "red box.jpg,b.jpg" becomes "red%20box.jpg,b.jpg", and the
            // row loads "red%20box.jpg".
            String imagePath = image_path.replaceAll(" ", "%20");
            String image_name = "";
            holder.tv_product_name.setText(MyArrList_product_details.get(position).getFld_product_name());
            tvProductName.setText(MyArrList_product_details.get(0).getFld_product_name());
            String fld_product_contents = MyArrList_product_details.get(0).getFld_product_contents();

            // Null or empty contents skip the load and leave the web view as it was.
            if (fld_product_contents != null && !fld_product_contents.isEmpty()) {
                String base64 = Base64.encodeToString(fld_product_contents.getBytes(), Base64.NO_PADDING);
                webProductDescription.loadData(base64, "text/html", "base64");
            }
            // The full-screen view opens item 0's first image, prefixed with "products/", until
            // setProductData shows another item.
            settedImage = MyArrList_product_details.get(0).getFld_product_path().split(",")[0];
            holder.position = position;
            // Each bind sets this listener again. It reads settedImage only when tapped, so it
            // opens the image stored last, whether by a bind or by setProductData.
            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The full-screen fragment gets a path under the image folder with spaces not
                    // escaped, e.g. "products/red box.jpg".
                    bundle.putString("imagePath", "products/" + settedImage);
                    Fragment fragment = new FragmentFullScreenViewActivity();
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            // Only the first of the comma-separated names is shown.
            if (imagePath.trim().length() > 0) {
                image_name = imagePath.split(",")[0];
                String imageUrl = ClassGlobal.IMAGE_URL + "products/" + image_name;
                try {

                    // The recycled holder's spinner may have been hidden, so it is shown again
                    // before each load.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    final ProgressBar progress = holder.progressView;
                    Picasso.get().load(imageUrl).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(View.GONE);
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Load the first product's image into the large preview
                try {

                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    // These callbacks hide the bound row's spinner; on error the preview image,
                    // not the row's thumbnail, gets the placeholder.
                    final ProgressBar progress = holder.progressView;
                    // Taken from item 0 on every bind, so the large image shows the first product
                    // until setProductData loads another.
                    String previewImageName = MyArrList_product_details.get(0).getFld_product_path().split(",")[0];
                    Picasso.get().load(ClassGlobal.IMAGE_URL + "products/" + previewImageName).into(imgProduct, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(View.GONE);
                            imgProduct.setImageResource(R.mipmap.noimage);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {

                // A blank or space-only path shows the placeholder with no spinner, and in this
                // branch the large image is not reloaded.
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row fills the detail area for that row's position without moving
                    // the carousel.
                    setProductData(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list; a null list counts as empty.
            return MyArrList_product_details != null ? MyArrList_product_details.size() : 0;
        }
    }
}
