/*
 * Shows the VK OAuth authorize page in a WebView and hands the returned authorization code back to
 * the caller. TokenWebViewClient inspects each page that starts loading. When a page's fragment
 * carries code=, it puts the value in the "token" extra of a RESULT_OK result and finishes.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obretia.ride_allinone.R;


public class VkLoginActivity extends BaseActivity {
    /**
     * The https blank.html page on the VK OAuth host, sent as redirect_uri.
     */
    static final String redirectUrl = new Uri.Builder().scheme("https").authority("oauth.vk.com").path("blank.html").toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vk_login);

        WebView webView = (WebView) findViewById(R.id.vkWebView);
        webView.loadUrl(new Uri.Builder().scheme("https").authority("oauth.vk.com").appendPath("authorize")
            .appendQueryParameter("response_type", "code").appendQueryParameter("scope", "email,wall,offline,friends,messasges").appendQueryParameter("client_id", "YOUR_VK_CLIENT_ID").appendQueryParameter("v", "5.34")
            .appendQueryParameter("state", "wsc").appendQueryParameter("redirect_uri", redirectUrl).toString());
        webView.setWebViewClient(new TokenWebViewClient());
    }

    private class TokenWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (url == null) {
                return;
            }

            // The code is read from the URL fragment, not from the query string.
            String token = Uri.parse(url).getFragment();

            if ((token != null) && (token.contains("code="))) {
                // Expects code= at the start of the fragment and an & after the value. For
                // example, "code=abc&state=wsc" yields "abc".
                token = token.substring("code=".length(), token.indexOf('&'));

                Intent intent = new Intent();
                intent.putExtra("token", token);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
