/*
 * WebView client for a rendered mail body. It blocks remote http(s) loads until the shared
 * remoteAllowed flag is set, and serves inline parts for the synthetic inline host from the
 * activity's memory cache or a loader. Links are sent to the activity for confirmation. When a
 * page finishes, it repaints white backgrounds in the theme color and reports through
 * PreviewVisibilityCallback whether remote images exist or have loaded. It also measures the
 * content height immediately and again after two delays.
 */
package app.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageWebViewClient
extends WebViewClient {
    public final MainActivity activity;
    public final int backgroundColor;
    public final String cacheKeyPrefix;
    public final MailMessage conversation;
    public final AtomicBoolean remoteAllowed;
    public final String secret;
    public final TextView statusView;
    public final String user;

    public MessageWebViewClient(MainActivity mainActivity, AtomicBoolean remoteAllowed, String cacheKeyPrefix, String user, String secret, MailMessage mailMessage, int backgroundColor, TextView textView) {
        this.activity = mainActivity;
        this.remoteAllowed = remoteAllowed;
        this.cacheKeyPrefix = cacheKeyPrefix;
        this.user = user;
        this.secret = secret;
        this.conversation = mailMessage;
        this.backgroundColor = backgroundColor;
        this.statusView = textView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The script skips media elements and anything inside them. It replaces only computed
        // backgrounds that are opaque white, such as rgb(255,255,255) or rgba with alpha 1 or
        // 100%, and sets the new color as important so page styles cannot win.
        webView.evaluateJavascript("(function(){var c='" + HtmlStyles.toHexColor(this.backgroundColor) + "';var nodes=document.querySelectorAll('html,body,body *');var images='img,svg,canvas,video,iframe,object,embed,picture';var white=/^rgba?\\(\\s*255\\s*,\\s*255\\s*,\\s*255\\s*(?:,\\s*(?:1(?:\\.0+)?|100%)\\s*)?\\)$/i;for(var i=0;i<nodes.length;i++){var e=nodes[i];if(e.matches(images)||e.closest('svg,canvas,video,iframe,object,embed,picture'))continue;if(white.test(getComputedStyle(e).backgroundColor))e.style.setProperty('background-color',c,'important');}})();", null);
        // Returns loaded if any remote img outside the inline host has decoded, remote if remote
        // images or CSS background URLs exist but none has loaded, and none otherwise.
        webView.evaluateJavascript("(function(){var a=[].slice.call(document.images||[]),h=false,l=false;for(var i=0;i<a.length;i++){var m=a[i],s=m.currentSrc||m.getAttribute('src')||m.src||'';if(/^https?:\\/\\//i.test(s)&&!/^https?:\\/\\/inline\\.postino\\.example(?:[/:?#]|$)/i.test(s)){h=true;if(m.complete&&m.naturalWidth>0)l=true;}}var nodes=document.querySelectorAll('[style],*');for(var j=0;j<nodes.length;j++){var css='';try{css=getComputedStyle(nodes[j]).backgroundImage||'';}catch(e){}if(/url\\(['\\\"]?https?:\\/\\//i.test(css))h=true;}return l?'loaded':h?'remote':'none';})()", new PreviewVisibilityCallback(this.remoteAllowed, this.statusView, this.conversation));
        this.activity.measureWebContentHeight(webView);
        // The WebViewRefreshTask postings re-measure the height at 180 ms and 600 ms after the
        // first measurement.
        webView.postDelayed((Runnable)new WebViewRefreshTask(this, webView, 0), 180L);
        webView.postDelayed((Runnable)new WebViewRefreshTask(this, webView, 1), 600L);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        MainActivity mainActivity = this.activity;
        Uri uri = webResourceRequest.getUrl();
        // Requests to other hosts pass through when remote content is allowed or the scheme is not
        // http(s). Blocked requests whose Accept header contains image/ (matched
        // case-insensitively) get an empty PNG, and other blocked requests get empty text.
        if (!"inline.postino.example".equals(uri.getHost())) {
            String accept = "";
            if (webResourceRequest.getRequestHeaders() != null) {
                for (Map.Entry entry : webResourceRequest.getRequestHeaders().entrySet()) {
                    if (!"accept".equalsIgnoreCase((String)entry.getKey())) continue;
                    accept = (String)entry.getValue();
                    break;
                }
            }
            boolean isHttp = "https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme());
            boolean isImage = isHttp && accept.toLowerCase(Locale.ROOT).contains("image/");
            AtomicBoolean atomicBoolean = this.remoteAllowed;
            if (isImage && !atomicBoolean.get()) {
                return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
            }
            if (isHttp && !isImage && !atomicBoolean.get()) {
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }
        String id = uri.getQueryParameter("id");
        // Inline parts need an id parameter and the https scheme. Anything else on this host, or
        // any load failure, gets an empty PNG.
        if (id != null && "https".equals(uri.getScheme())) {
            try {
                // The key joins the prefix and the id, so prefix m1 and id 3 give m1:3. The same
                // key is used for the cache lookup and for the loader.
                String cacheKey = this.cacheKeyPrefix + ":" + id;
                LibraryData libraryData = (LibraryData)mainActivity.memoryCache.get(cacheKey);
                if (libraryData == null) {
                    app.ui.RequestCoalescer requestCoalescer = mainActivity.requestQueue;
                    String user = this.user;
                    String secret = this.secret;
                    MailMessage mailMessage = this.conversation;
                    // On a cache miss the part comes from the activity's request queue via
                    // MessageContentLoader. The result's name field serves as the MIME type.
                    libraryData = (LibraryData)requestCoalescer.load(cacheKey, new MessageContentLoader(this, id, user, secret, mailMessage, cacheKey));
                }
                return new WebResourceResponse(libraryData.name, null, new ByteArrayInputStream(libraryData.data));
            }
            catch (Exception exception) {
                return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
            }
        }
        return new WebResourceResponse("image/png", null, new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri = webResourceRequest.getUrl();
        String scheme = uri.getScheme();
        // This method always returns true, so the WebView itself never navigates. Loads without a
        // user gesture, or with a scheme other than http, https or mailto, are dropped, and the
        // rest go to the activity for confirmation.
        if (!webResourceRequest.hasGesture()) {
            return true;
        }
        if (!("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme))) return true;
        this.activity.confirmOpenExternalLink(uri);
        return true;
    }
}
