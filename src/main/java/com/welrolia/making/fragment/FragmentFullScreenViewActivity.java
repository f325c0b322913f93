/*
 * Inflates one image view with a progress spinner, loads the image named by the "imagePath"
 * argument through Picasso, and hides the spinner once the load ends, whether it succeeds or
 * fails.
 */
package com.welrolia.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.welrolia.ClassGlobal;
import com.welrolia.R;

/**
 * Shows the image at IMAGE_URL + the "imagePath" argument (e.g. "products/a.png") full screen.
 */
public class FragmentFullScreenViewActivity extends Fragment {
    View rootView;
    ImageView imgFullScreen;
    ProgressBar progressView;

    public FragmentFullScreenViewActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        imgFullScreen = rootView.findViewById(R.id.imgFullScreen);
        progressView = rootView.findViewById(R.id.progressView);
        // The caller must set arguments that hold "imagePath". FragmentGallery passes "gallery/"
        // plus the item's path, so the full URL becomes IMAGE_URL + "gallery/a.png".
        String imagePath = getArguments().getString("imagePath");
        Picasso.get().load(ClassGlobal.IMAGE_URL + imagePath).into(imgFullScreen, new Callback() {
            @Override
            public void onSuccess() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // On failure the spinner is still hidden, and the placeholder fills the view so it
                // is not left blank.
                progressView.setVisibility(View.GONE);
                imgFullScreen.setImageResource(R.mipmap.noimage);
            }
        });
        return rootView;
    }
}
