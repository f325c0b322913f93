/*
 * Shows a progress dialog that cannot be cancelled and downloads the file on a new background
 * thread with HttpURLConnection. The outcome is then posted back to the main thread through a
 * Handler. There the dialog closes, and either a failure toast appears or ActHome starts with the
 * saved name in the "fileName" extra. If the context is an activity, it is finished after that
 * start.
 */
package com.welrolia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.making.activity.ActHome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an order PDF into the external storage folder ClassGlobal.DIRECTORY_NAME, then
 * restarts the home screen with its name, which opens it.
 */
public class DownloadTask {

    public DownloadTask(final Context context, final String fileLink) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Downloading PDF..!");
        dialog.setCancelable(false);
        dialog.show();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String fileName = null;
            try {
                // fileLink is resolved against Base_Url, so a relative link such as uploads/a.pdf
                // lands under the server's base path, while an absolute link replaces the base
                // entirely.
                URL url = new URL(new URL(ClassGlobal.Base_Url), fileLink);
                String path = url.getPath();
                // The leading slash is kept: for the path /x/uploads/a.pdf this gives /a.pdf, and
                // that is also the name handed to ActHome.
                fileName = path.substring(path.lastIndexOf('/'));
                File directory = new File(Environment.getExternalStorageDirectory() + "/" + ClassGlobal.DIRECTORY_NAME);
                directory.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(directory, fileName))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including the non-200 check above, resets the name so the main
                // thread reports the download as failed.
                fileName = null;
            }
            // The value is copied into a final local because the lambda cannot capture fileName,
            // which is reassigned.
            final String savedName = fileName;
            mainHandler.post(() -> {
                dialog.dismiss();
                if (savedName == null) {
                    Toast.makeText(context, "Unable to download PDF..!", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(context, ActHome.class);
                intent.putExtra("fileName", savedName);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
        }).start();
    }
}
