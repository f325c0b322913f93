/*
 * Shows the About Us page in a WebView. The HTML text comes from the SharedPreferencesGlobal
 * instance and is base64-encoded, then loaded with JavaScript enabled and a font size taken from a
 * dimension resource. When nothing is stored, only a toast appears. onCreateView inflates the
 * layout before calling init(), because init looks up every view through rootview.
 */
package com.welrolia.making.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.SharedPreferencesGlobal;

public class FragmentAboutUS extends Fragment {
View rootview;
	WebView webViewAboutUs;
	ClassConnectionDetector cd;
	float fontSize;
	TextView tvHeaderText;
	
	public FragmentAboutUS(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.xml_about_us, container, false);
		
		cd=new ClassConnectionDetector(getActivity());
		
		init();
	return rootview;
	}
	
	private void init() {
		tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
		tvHeaderText.setText("About Us");
		
		webViewAboutUs = rootview.findViewById(R.id.webview);

		WebSettings webSettings = webViewAboutUs.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		// getDimension returns pixels scaled for screen density, and the cast to int drops the
		// fraction.
		fontSize = getResources().getDimension(R.dimen.webview_text_size);
		webSettings.setDefaultFontSize((int) fontSize);
		
		String aboutUsData = SharedPreferencesGlobal.getInstance(getActivity()).getAboutUsData();
		if(aboutUsData != null && !aboutUsData.isEmpty()){
			// Base64 keeps characters such as # and % from being read as URL syntax by loadData.
			// NO_PADDING drops the trailing '=' characters.
			String base64EncodedHtml = Base64.encodeToString(aboutUsData.getBytes(), Base64.NO_PADDING);
			webViewAboutUs.loadData(base64EncodedHtml, "text/html", "base64");

		} else {
			Toast.makeText(getActivity(), "No About Us Data Found..!", Toast.LENGTH_SHORT).show();
		}
	}

	

}
