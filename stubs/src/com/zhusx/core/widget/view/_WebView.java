// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class _WebView extends WebView {
    public _WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps http(s) pages inside the web view and hands other schemes (tel:, mailto:, app links) to the system. */
    public static class _WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            }
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
                // no app handles this scheme
            }
            return true;
        }
    }
}
