/*
 * Shows one product. init takes the list entry at the "position" argument and turns its
 * comma-separated image paths into a slider. When online, it then fetches the product's text in
 * each language. The languages fill a horizontal RecyclerView, whose adapter calls onClick with a
 * position. The first load and each click both put that language's name into the title and its
 * HTML description into the WebView. A lookup that fails its status or returns no languages pops
 * this fragment off the back stack.
 */
package com.welrolia.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrolia.R;
import com.welrolia.adapter.LanguageAdapter;
import com.welrolia.adapter.SliderPagerAdapter;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.ProductDetails;
import com.welrolia.model.ProductLanguage;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.MyRetrofit;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProductDetails extends Fragment implements LanguageAdapter.onLanguageClickListener {

    View rootView;
    Context context;
    /**
     * Filled through the setter; init reads only the entry at selectedAdapterPosition.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
    int page = 0;
    /**
     * strProductId comes from the "productId" argument and is the only field sent in the language
     * request.
     */
    String productName, productContent, productImage, img_path, strProductId = "";
    TextView tvProductName;
    //for sliding image
    ImageView imgProduct;
    ViewPager viewPagerImages;
    CirclePageIndicator circlePagerIndicator;

    Timer timer;
    int selectedAdapterPosition;
    WebView webProductDescription;
    ClassConnectionDetector cd;
    /**
     * Stays null until a successful response, and onClick indexes it. The adapter that calls
     * onClick is created only after this list is set.
     */
    private ArrayList<ProductLanguage> listProductLanguage;
    RecyclerView rvLanguage;
    LanguageAdapter languageAdapter;
    public SliderPagerAdapter sliderPagerAdapter;

    /**
     * Must be called before the view is created, because init reads the entry at the "position"
     * argument from this list.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> MyArrList_product_details) {
        this.MyArrList_product_details = MyArrList_product_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_product_details, container, false);
        //this will retrive bundle id
        init();

        return rootView;
    }

    private void init() {
        Bundle bl = getArguments();
        strProductId = bl.getString("productId");
        // Bundle.getInt returns 0 when "position" is absent, so the first list entry is shown by
        // default.
        selectedAdapterPosition = (bl != null) ? bl.getInt("position") : 0;

        cd = new ClassConnectionDetector(getActivity());

        webProductDescription = rootView.findViewById(R.id.webProductDescription);
        viewPagerImages = rootView.findViewById(R.id.viewPagerSlider);
        circlePagerIndicator = rootView.findViewById(R.id.circlePagerIndicator);
        rvLanguage = rootView.findViewById(R.id.rvLanguage);

        tvProductName = rootView.findViewById(R.id.tvProductName);

        productImage = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_path();

        // Spaces become %20 so each path works as a URL. For example, "a b.jpg,c.jpg" becomes
        // "a%20b.jpg,c.jpg", which the split below turns into two slider pages.
        productImage = productImage.replaceAll(" ", "%20");

        String[] image_arr = productImage.split(",");

        sliderPagerAdapter = new SliderPagerAdapter(getActivity(), image_arr);
        viewPagerImages.setAdapter(sliderPagerAdapter);
        // The indicator is bound after the adapter is set, so it shows one dot per image.
        circlePagerIndicator.setViewPager(viewPagerImages);
        // Creates the timer that onDestroyView cancels.
        pageSwitcher(3);

        if (cd.isConnectingToInternet())
            getProductLanguages();
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the timer's thread that pageSwitcher started with this view.
        timer.cancel();
    }

    // get the product's details in each language by product id
    private void getProductLanguages() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        // The request carries only the product id.
        map.put("productId", strProductId);

        try {
            MyRetrofit.getRetrofitAPI().getProductDetailsByProductId(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductLanguage>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Response<BaseRetroResponse<ArrayList<ProductLanguage>>> response) {
                    dialog.dismiss();

                    // Only HTTP 200 is parsed. Other codes show the HTTP reason phrase and leave
                    // the fragment open.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        BaseRetroResponse<ArrayList<ProductLanguage>> productLanguageBaseRetroResponse = response.body();

                        // A false status closes this screen and shows the server's message.
                        if (productLanguageBaseRetroResponse.getStatus()) {

                            listProductLanguage = productLanguageBaseRetroResponse.getResult();

                            if (listProductLanguage != null && listProductLanguage.size() > 0) {

                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                rvLanguage.setLayoutManager(linearLayoutManager);
                                languageAdapter = new LanguageAdapter(getActivity(), listProductLanguage, FragmentProductDetails.this);
                                rvLanguage.setAdapter(languageAdapter);
                                languageAdapter.notifyDataSetChanged();

                                // The first language in the list is shown until the user taps
                                // another.
                                tvProductName.setText(listProductLanguage.get(0).getProductName());

                                productContent = listProductLanguage.get(0).getProductDescription();

                                if (productContent != null && !productContent.isEmpty()) {
                                    // Base64 is used because loadData with "base64" passes the
                                    // HTML through unchanged, while plain data would treat
                                    // characters such as # and % as URL syntax.
                                    String encodedHtml = Base64.encodeToString(productContent.getBytes(), Base64.NO_PADDING);
                                    webProductDescription.loadData(encodedHtml, "text/html", "base64");
                                }

                            } else {
                                // An empty language list closes this screen, since there is
                                // nothing to show.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Toast.makeText(getActivity(), "No Records Found", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            getActivity().getSupportFragmentManager().popBackStack();
                            Toast.makeText(getActivity(), productLanguageBaseRetroResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.i("ERROR:", productLanguageBaseRetroResponse.getMessage());
                        }

                    } else {
                        Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        Log.i("ERROR:", response.message());
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductLanguage>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // If the call could not be enqueued, neither callback runs, so the dialog is dismissed
            // here.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(int position) {

        tvProductName.setText(listProductLanguage.get(position).getProductName());
        productContent = listProductLanguage.get(position).getProductDescription();

        if (productContent != null && !productContent.isEmpty()) {
            String encodedHtml = Base64.encodeToString(productContent.getBytes(), Base64.NO_PADDING);
            webProductDescription.loadData(encodedHtml, "text/html", "base64");
        }
    }
}
