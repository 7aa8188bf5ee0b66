package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayInputStream;

public final class InlineImageWebClient extends WebViewClient {
    public final MainActivity activity;
    public final String contentId;
    public final String mimeType;
    public final String encoding;
    public final MailMessage part;
    public final int backgroundColor;

    public InlineImageWebClient(MainActivity activity, String str, String str2, String str3, MailMessage email, int i) {
        this.activity = activity;
        this.contentId = str;
        this.mimeType = str2;
        this.encoding = str3;
        this.part = email;
        this.backgroundColor = i;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        webView.evaluateJavascript("(function(){var c='" + CssColors.formatColor(this.backgroundColor) + "';" +
                "var nodes=document.querySelectorAll('html,body,body *');" +
                "var images='img,svg,canvas,video,iframe,object,embed,picture';" +
                "var white=/^rgba?\\(\\s*255\\s*,\\s*255\\s*,\\s*255\\s*(?:,\\s*(?:1(?:\\.0+)?|100%)\\s*)?\\)$/i;" +
                "for(var i=0;i<nodes.length;i++){var e=nodes[i];" +
                "if(e.matches(images)||e.closest('svg,canvas,video,iframe,object,embed,picture'))continue;" +
                "if(white.test(getComputedStyle(e).backgroundColor))e.style.setProperty('background-color',c,'important');}})();", null);
        WebHeightCallback callback = new WebHeightCallback(this, webView, 1);
        webView.evaluateJavascript(
                "(function(){var b=document.body;if(!b)return;b.style.zoom='1';b.style.width='auto';" +
                        "var available=document.documentElement.clientWidth;" +
                        "var needed=b.scrollWidth+16;" +
                        "if(available>0&&needed>available+1){b.style.width=(needed-16)+'px';b.style.zoom=String(available/needed);}})();",
                callback);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        MainActivity activity = this.activity;
        Uri url = request.getUrl();
        // Only inline image requests on the internal host are served from the message parts
        if (!"inline.gurumail.invalid".equals(url.getHost())) {
            return null;
        }
        String idParam = url.getQueryParameter("id");
        if (idParam == null || !"https".equals(url.getScheme())) {
            return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
        }
        try {
            String cacheKey = this.contentId + ":" + idParam;
            CacheEntry entry = activity.imageCache.get(cacheKey);
            if (entry == null) {
                entry = activity.requestQueue.getOrLoad(cacheKey, new LoadMessageTask(
                        this, idParam, this.mimeType, this.encoding, this.part, cacheKey));
            }
            return new WebResourceResponse(entry.mimeType, null, new ByteArrayInputStream(entry.data));
        } catch (Exception error) {
            return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)) {
            try {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", url));
            } catch (Exception error) {
            }
        }
        return true;
    }
}
