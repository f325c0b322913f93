/*
 * Shows a table of social links, of which only the Facebook and YouTube rows stay visible. A
 * Facebook tap asks getFacebookPageURL for an address suited to the installed app and falls back
 * to the web page if nothing handles it. The YouTube and LinkedIn handlers send a text/plain
 * intent to a fixed package and fall back to a plain view intent. Any other failure ends in a
 * toast.
 */
package com.welrolia.making.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;

public class FragmentSocialConnect extends Fragment {

    View mRootview;

    TableRow tr_linkdin, tr_facebook, tr_twitter, tr_youtube, tv_instagram;

    /**
     * Page address, used as the web fallback and embedded in the app URI for newer app versions.
     */
    public static  String FACEBOOK_URL = "https://www.facebook.com/examplepage/";
    /**
     * Page id, used only in the URI for older app versions.
     */
    public static  String FACEBOOK_PAGE_ID = "examplepage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.xml_social_connect, container, false);


        /*----------------Initialize UI Components-------------------- */
        init();

        return mRootview;
    }

    private void init() {

        tr_facebook = mRootview.findViewById(R.id.tr_facebook);
        tr_twitter = mRootview.findViewById(R.id.tr_twitter);
        // The Twitter, Instagram and LinkedIn rows are hidden, so their listeners receive no taps
        // while hidden.
        tr_twitter.setVisibility(View.GONE);
        tr_youtube = mRootview.findViewById(R.id.tr_youtube);
        tv_instagram = mRootview.findViewById(R.id.tv_instagram);
        tv_instagram.setVisibility(View.GONE);
        tr_linkdin = mRootview.findViewById(R.id.tr_linkdin);
        tr_linkdin.setVisibility(View.GONE);

        tr_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // This returns the plain web address when the app is not installed, and the
                    // same view intent then opens it in whatever handles web links.
                    String facebookUrl = getFacebookPageURL(getActivity());
                    facebookIntent.setData(Uri.parse(facebookUrl));

                    try {
                        startActivity(facebookIntent);

                    } catch (ActivityNotFoundException e) {

                        // Runs when no activity accepts the first URI. If this launch fails too,
                        // the outer catch shows the toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tr_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tr_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The intent is aimed at one package, with the channel address passed as extra
                    // text. If no activity in that package matches, the catch opens the address as
                    // an ordinary view intent.
                    intent.setType("text/plain");
                    intent.setPackage("com.youtube.android");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");

                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")));
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tr_linkdin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("text/plain");
                    intent.setPackage("com.linkdin.android");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://in.linkedin.com/in/example-profile");

                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://in.linkedin.com/in/example-profile")));
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Picks the URI form from the installed app's version code. Versions at or above the threshold
     * get a facewebmodal URI wrapping FACEBOOK_URL, and older ones get a page URI with
     * FACEBOOK_PAGE_ID. When the package is missing, NameNotFoundException yields the web address
     * itself.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }
}
