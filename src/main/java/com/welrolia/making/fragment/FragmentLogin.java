/*
 * Checks that both fields are filled, posts them to the "login" action, and on success writes the
 * returned user into the WELROLIA preferences before passing control back to ActHome.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;
import com.welrolia.making.activity.ActHome;
import com.welrolia.utils.VolleyPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a user in: stores the login under the WELROLIA keys that ActHome and the screens read, then
 * restarts ActHome, which builds the drawer for that user's role.
 */
public class FragmentLogin extends Fragment {

    private View rootview;
    private EditText et_user_name, et_password;

    public FragmentLogin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_login, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Login");
        et_user_name = rootview.findViewById(R.id.et_user_name);
        et_password = rootview.findViewById(R.id.et_password);
        Button btn_login = rootview.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed. The password is sent exactly as typed, so any
                // leading or trailing spaces count as part of it.
                String userName = et_user_name.getText().toString().trim();
                String password = et_password.getText().toString();
                // The checks run in order and stop at the first empty field, moving focus there so
                // the user can type at once.
                if (userName.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter User Name..!", Toast.LENGTH_LONG).show();
                    et_user_name.requestFocus();
                } else if (password.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Password..!", Toast.LENGTH_LONG).show();
                    et_password.requestFocus();
                } else {
                    login(userName, password);
                }
            }
        });
        return rootview;
    }

    private void login(final String userName, final String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        params.put("password", password);
        VolleyPost.post(getActivity(), "login", params, answer -> {
            // The reply must carry user_id, user_name, user_type and locationTryTimeout under
            // "result". Each getString or getInt throws if its key is missing, and that happens
            // before anything is committed.
            JSONObject user = answer.getJSONObject("result");
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).edit();
            editor.putString("user_id", user.getString("user_id"));
            editor.putString("user_name", user.getString("user_name"));
            editor.putString("user_type", user.getString("user_type"));
            editor.putBoolean("is_login", true);
            // Seconds to wait for a fresh fix; the screens read it with getInt.
            editor.putInt("locationTryTimeout", user.getInt("locationTryTimeout"));
            // Only a "Dealer" login stores userState, and the string comparison is case-sensitive.
            if (user.getString("user_type").equals("Dealer")) {
                editor.putString("userState", user.getString("userState"));
            }
            // commit writes synchronously, so the values are stored before the new ActHome starts
            // reading them.
            editor.commit();

            // ActHome reads the login only in onCreate, so it is restarted as logout does.
            startActivity(new Intent(getActivity(), ActHome.class));
            // Finishing the current activity removes the pre-login screen, so Back does not return
            // to it.
            getActivity().finish();
        });
    }
}
