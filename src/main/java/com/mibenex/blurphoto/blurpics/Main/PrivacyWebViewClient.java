/*
 * WebView client for the privacy screen. When a page finishes loading it dismisses the activity's
 * progress dialog, and when loading fails it shows a short toast with the error description.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PrivacyWebViewClient extends WebViewClient {
    private final Activity activity;
    final BlurPhotoPrivacyPolicyActivity policyActivity;

    PrivacyWebViewClient(BlurPhotoPrivacyPolicyActivity policyActivity, Activity activity) {
        this.policyActivity = policyActivity;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // progressDialog must be set before the page finishes, or this throws.
        this.policyActivity.progressDialog.dismiss();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The separately passed activity serves as the toast's context.
        Toast.makeText(this.activity, description, Toast.LENGTH_SHORT).show();
    }
}
