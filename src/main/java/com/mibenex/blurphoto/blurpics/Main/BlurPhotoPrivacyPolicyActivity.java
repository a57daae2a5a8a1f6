/*
 * Shows the privacy policy in a WebView with JavaScript on. With a network it loads the remote
 * page; without one it loads a copy bundled in the assets and shows a toast. A cancelable progress
 * dialog appears before either load, and this code dismisses it only when loadUrl throws.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.R;

public class BlurPhotoPrivacyPolicyActivity extends android.support.v7.app.AppCompatActivity {
    ImageView backButton;
    ProgressDialog progressDialog;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please wait...");
        // Back or a touch outside closes the dialog, so the user is never stuck behind it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        this.backButton = findViewById(R.id.fback);
        this.webView = findViewById(R.id.webView1);
        this.backButton.setOnClickListener(new PrivacyBackClickListener(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new PrivacyWebViewClient(this,this));
        if (ConnectivityChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            try {
                this.webView.loadUrl("http://policy.example/2018/07/privacy-policy.html");
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            // Returning here keeps the offline branch and its toast from running once the remote
            // page is requested.
            return;
        }
        progressDialog.show();
        try {
            this.webView.loadUrl("file:///android_asset/Privacypolicy.html");
        } catch (Exception e) {
            progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
    }
}
