/*
 * Feeds a ViewPager with one page per entry of the image name array. Each page, inflated from
 * list_item_slider, shows a spinner while Picasso loads IMAGE_URL + "products/" + the trimmed
 * name. On success the spinner is hidden; on failure the noimage picture is swapped in. Pages are
 * added to the container when created and removed when destroyed, and the page view itself serves
 * as the page key.
 */
package com.welrolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.welrolia.ClassGlobal;
import com.welrolia.R;

/**
 * The product images of the detail screen, one page per file name under IMAGE_URL + "products/".
 */
public class SliderPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] images;

    public SliderPagerAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key that instantiateItem returns is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_slider, container, false);
        final ImageView imgSlider = view.findViewById(R.id.imgSlider);
        final ProgressBar progressView = view.findViewById(R.id.progressView);
        // Trimming makes a name of only spaces count as blank. A blank name skips the network and
        // shows noimage at once; for example, " " gives the placeholder with no spinner.
        String image = images[position].trim();
        if (image.isEmpty()) {
            progressView.setVisibility(View.GONE);
            imgSlider.setImageResource(R.mipmap.noimage);
        } else {
            Picasso.get().load(ClassGlobal.IMAGE_URL + "products/" + image).into(imgSlider, new Callback() {
                @Override
                public void onSuccess() {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressView.setVisibility(View.GONE);
                    imgSlider.setImageResource(R.mipmap.noimage);
                }
            });
        }
        // PagerAdapter expects instantiateItem to add its own view to the container. Because
        // inflate was called with attach false, the page would stay empty without this.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
