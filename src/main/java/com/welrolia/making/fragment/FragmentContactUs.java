/*
 * Shows the stored contact-us HTML in a WebView, reading it from SharedPreferencesGlobal each time
 * the view is created, and shows a toast when nothing is stored.
 */
package com.welrolia.making.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.SharedPreferencesGlobal;

public class FragmentContactUs extends Fragment {

    View rootview;

    TextView tvHeaderText;

    /**
     * getDimension returns pixels; the value is cast to int for the WebView's default font size.
     */
    float fontSize;
    WebView webViewContactUs;

    ImageView imgShare;
    ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_about_us, container, false);
        cd = new ClassConnectionDetector(getActivity());
        init();

        return rootview;
    }

    private void init() {
        // Initlize headerbar
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        // Set value for Header text
        tvHeaderText.setText("Contact Us");

        webViewContactUs = rootview.findViewById(R.id.webview);
        WebSettings webSettings = webViewContactUs.getSettings();
        // JavaScript is enabled, so any scripts inside the stored HTML will run.
        webSettings.setJavaScriptEnabled(true);

        fontSize = getResources().getDimension(R.dimen.webview_text_size);

        webSettings.setDefaultFontSize((int) fontSize);
        String contactUsData = SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();

        if (contactUsData != null && !contactUsData.isEmpty()){
            // The HTML is base64-encoded before loadData with the "base64" encoding, so characters
            // such as '#' or '%' in the markup are not read as URL syntax.
            String encodedData = Base64.encodeToString(contactUsData.getBytes(), Base64.NO_PADDING);
            webViewContactUs.loadData(encodedData, "text/html", "base64");

        } else {
            Toast.makeText(getActivity(), "No Contact Us Data Found..!", Toast.LENGTH_SHORT).show();
        }

    }


}
