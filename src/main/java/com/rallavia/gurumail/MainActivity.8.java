package com.rallavia.gurumail;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import app.ui.CancelHandle;
import app.ui.CancelToken;
import app.ui.CidUtils;
import app.ui.CloseDialogListener;
import app.ui.CroppedBitmapDrawable;
import app.ui.HtmlStyles;
import app.ui.IconView;
import app.ui.LinkLongClickListener;
import app.ui.MailMessage;
import app.ui.MessageListView;
import app.ui.MessageWebViewClient;
import app.ui.RunnableClickListener;

public class MainActivity extends FragmentActivity {
    public static final String[] THEME_KEYS = {"header", "folder", "canvas", "card", "alternate", "sent",
            "received", "text", "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text",
            "outline"};
    public int bgColorSelected;
    public int bgColorNormal;
    public FrameLayout bottomContainer;
    public int hoverColor;
    public ObjectAnimator fadeAnimator;
    public int cancelCount;
    public int backToTopColor;
    public MessageListView messageListView;
    public int strokeColor;
    public boolean hasStroke;
    public boolean darkMode;
    public LinearLayout bottomBar;
    public String lastQuery;
    public String pendingFolder;
    public LinearLayout contentLayout;
    public LinearLayout headerLayout2;
    public LinearLayout bottomBar2;
    public int strokeWidth = 2;
    public int accentColor = -9029393;
    public int highlightColor = -262657;
    public String accountEmail = "";
    public String accountName = "";
    public float alphaValue = 0.5f;
    public float focusY = 0.5f;
    public float textScale = 1.0f;
    public final ArrayList pendingItems = new ArrayList<>();
    public String multiInboxKey = "MULTI_INBOX";
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final WeakHashMap viewKeys = new WeakHashMap<>();
    public final ConcurrentHashMap.KeySetView activeKeys2 = ConcurrentHashMap.newKeySet();
    public String detailsKey = "";
    public boolean isPaused = false;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<CancelHandle> activeCancels = new ArrayList<>();
    public final CloseDialogListener clickRunnable = new CloseDialogListener(this, 4);

    public final WebView createMessageWebView(MailMessage item, TextView heightView) {
        String account = accountEmail;
        String accountTheme = accountName;
        String key = account.toLowerCase(Locale.ROOT) + ":" + buildMessageKey(item);
        int bg = item.selected ? bgColorSelected : bgColorNormal;
        AtomicBoolean allowRemote = new AtomicBoolean(false);
        WebView webView = new WebView(this);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        float zoom = Math.max(0.85f, Math.min(1.8f,
                getSharedPreferences("appearance", MODE_PRIVATE)
                        .getFloat("chat_zoom", 1.0f)));
        webView.getSettings().setTextZoom(Math.round(zoom * 100f));
        webView.setTag(allowRemote);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setBackgroundColor(bg);
        webView.setOnLongClickListener(new LinkLongClickListener(this, webView, 1));
        webView.setWebViewClient(new MessageWebViewClient(this, allowRemote, key, account, accountTheme, item, bg, heightView));
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'>")
                .append("<meta http-equiv='Content-Security-Policy' content=\"default-src 'none'; script-src 'none'; img-src https: http: data:; style-src 'unsafe-inline' https:; font-src https: data:\">")
                .append("<style>")
                .append("html{background-color:" + HtmlStyles.toBackgroundCss(bg)
                        + "}html,body{height:auto!important;min-height:0!important;width:auto!important;max-width:100%!important;min-width:0!important;overflow-x:auto!important;box-sizing:border-box!important}body{width:auto!important;margin:8px 8px 0;overflow-wrap:anywhere;word-break:normal}b,strong{font-weight:700!important}i,em{font-style:italic!important}u,ins{text-decoration:underline!important}s,strike,del{text-decoration:line-through!important}body *{box-sizing:border-box!important;max-width:100%!important;min-width:0!important;min-height:0!important;white-space:normal!important;overflow-wrap:anywhere!important}table{width:100%!important;max-width:100%!important;table-layout:auto!important}tbody,tr,td,th,div,p{max-width:100%!important;height:auto!important;overflow-wrap:anywhere!important;word-break:break-word!important}p:empty,div:empty{display:none!important}body>:last-child{margin-bottom:0!important;padding-bottom:0!important}img,svg,iframe,video{max-width:100%!important;height:auto!important}pre,code{white-space:pre-wrap!important;overflow-wrap:anywhere!important}")
                .append("body blockquote,body .gmail_quote,body .yahoo_quoted,body #divRplyFwdMsg,body .moz-cite-prefix,body .protonmail_quote,body .ms-outlook-mobile-reference-message{display:none!important;visibility:hidden!important;height:0!important;max-height:0!important;overflow:hidden!important;margin:0!important;padding:0!important;border:0!important}</style></head><body>");
        String body = item.body;
        Matcher contentMatcher = CidUtils.CID_PATTERN.matcher(body);
        StringBuffer contentBuffer = new StringBuffer();
        while (contentMatcher.find()) {
            String cid = CidUtils.decodeCid(contentMatcher.group().replace("&amp;", "&"));
            String encodedCid;
            try {
                encodedCid = URLEncoder.encode(cid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
            contentMatcher.appendReplacement(contentBuffer, Matcher.quoteReplacement(
                    "https://inline.gurumail.invalid/image?id=" + encodedCid));
        }
        contentMatcher.appendTail(contentBuffer);
        String inlinedBody = contentBuffer.toString();
        String styledBody = "";
        if (inlinedBody != null && !inlinedBody.isEmpty()) {
            String bgHex = String.format(Locale.ROOT, "#%06X", Integer.valueOf(0xffffff & bg));
            Matcher styleMatcher = HtmlStyles.STYLE_PATTERN.matcher(inlinedBody);
            StringBuffer styleBuffer = new StringBuffer();
            while (styleMatcher.find()) {
                String css = styleMatcher.group(3) != null ? styleMatcher.group(3) : styleMatcher.group(5);
                String cssStep1 = HtmlStyles.CSS_UNWRAP_FIRST.matcher(css).replaceAll("$1");
                String cssStep2 = HtmlStyles.CSS_UNWRAP_SECOND.matcher(cssStep1).replaceAll("$1");
                String cleanedCss = HtmlStyles.CSS_UNWRAP_THIRD.matcher(cssStep2).replaceAll("$1");
                StringBuilder cssBuilder = new StringBuilder(cleanedCss.length());
                char quote = '\0';
                int segmentStart = 0;
                boolean inComment = false;
                boolean escaped = false;
                int parenDepth = 0;
                // Split at top-level ';', '{' and '}' outside comments, strings and parentheses,
                // rewriting each segment against the background color.
                for (int index = 0; index < cleanedCss.length(); index++) {
                    char ch = cleanedCss.charAt(index);
                    int next = index + 1;
                    char nextCh;
                    if (next < cleanedCss.length()) {
                        nextCh = cleanedCss.charAt(next);
                    } else {
                        nextCh = '\0';
                    }
                    if (inComment) {
                        if (ch == '*' && nextCh == '/') {
                            index = next;
                            inComment = false;
                        }
                    } else if (quote != '\0') {
                        if (escaped) {
                            escaped = false;
                        } else if (ch == '\\') {
                            escaped = true;
                        } else if (ch == quote) {
                            quote = '\0';
                        }
                    } else if (ch == '/' && nextCh == '*') {
                        index = next;
                        inComment = true;
                    } else if (ch != '\'' && ch != '"') {
                        if (ch == '(') {
                            parenDepth++;
                        } else if (ch == ')') {
                            parenDepth = Math.max(0, parenDepth - 1);
                        } else if (parenDepth == 0 && (ch == ';' || ch == '{' || ch == '}')) {
                            cssBuilder.append(HtmlStyles.rewriteDeclaration(segmentStart, index, cleanedCss, bgHex));
                            cssBuilder.append(ch);
                            segmentStart = next;
                        }
                    } else {
                        quote = ch;
                    }
                }
                String rewrittenCss = cssBuilder.append(
                        HtmlStyles.rewriteDeclaration(segmentStart, cleanedCss.length(), cleanedCss, bgHex)).toString();
                styleMatcher.appendReplacement(styleBuffer,
                        Matcher.quoteReplacement(styleMatcher.group(3) != null
                                ? styleMatcher.group(1) + styleMatcher.group(2) + rewrittenCss + styleMatcher.group(2)
                                : styleMatcher.group(4) + rewrittenCss + styleMatcher.group(6)));
            }
            styleMatcher.appendTail(styleBuffer);
            String stripped = HtmlStyles.HTML_REMOVE_PATTERN.matcher(styleBuffer.toString()).replaceAll("");
            String unwrapped = HtmlStyles.HTML_UNWRAP_PATTERN.matcher(stripped).replaceAll("$1");
            Matcher colorMatcher = HtmlStyles.COLOR_ATTRIBUTE_PATTERN.matcher(unwrapped);
            StringBuffer colorBuffer = new StringBuffer();
            while (colorMatcher.find()) {
                colorMatcher.appendReplacement(colorBuffer,
                        Matcher.quoteReplacement(colorMatcher.group(3) != null
                                ? colorMatcher.group(1) + colorMatcher.group(2) + bgHex + colorMatcher.group(2)
                                : colorMatcher.group(4) + bgHex));
            }
            colorMatcher.appendTail(colorBuffer);
            styledBody = colorBuffer.toString();
        }
        webView.loadDataWithBaseURL(null, f_2.n(htmlBuilder, styledBody, "</body></html>"), "text/html", "UTF-8", null);
        return webView;
    }

    public final void refreshUndoBar() {
        delayHandler.removeCallbacks(clickRunnable);
        if (bottomContainer == null || activeCancels.isEmpty() || isFinishing() || isDestroyed()) {
            if (bottomBar != null && bottomBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
            }
            bottomBar = null;
            updateContentPadding();
            updateBottomMargin();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long minMillis = Long.MAX_VALUE;
        for (CancelHandle handle : activeCancels) {
            CancelToken token = handle.token;
            long remaining;
            synchronized (token) {
                remaining = Math.max(0L, token.deadline - now);
            }
            minMillis = Math.min(minMillis, remaining);
        }
        String message;
        if (activeCancels.size() == 1) {
            message = getString("TRASH".equals(activeCancels.get(0).operation) || "DELETE_FOREVER".equals(activeCancels.get(0).operation)
                            ? R.string.tool_pending_delete_seconds
                            : R.string.tool_pending_move_seconds,
                    Long.valueOf((minMillis + 999L) / 1000L));
        } else {
            message = getString(R.string.tool_pending_moves, Integer.valueOf(activeCancels.size()));
        }
        String action = getString(activeCancels.size() == 1 ? R.string.tool_undo : R.string.tool_undo_all);
        if (bottomBar != null && bottomBar.getParent() == bottomContainer) {
            ((TextView) bottomBar.getChildAt(0)).setText(message);
            ((Button) bottomBar.getChildAt(1)).setText(action);
        } else {
            if (bottomBar != null) {
                if (bottomBar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
                }
            }
            bottomBar = new LinearLayout(this);
            bottomBar.setGravity(Gravity.CENTER_VERTICAL);
            bottomBar.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
            bottomBar.setBackgroundColor(highlightColor);
            TextView label = createLabel(13, message, true);
            label.setTextColor(contrastingTextColor(highlightColor));
            bottomBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            Button undo = createPrimaryButton(action, new CloseDialogListener(this, 12));
            undo.setAllCaps(false);
            undo.setPadding(dpToPx(12), 0, dpToPx(12), 0);
            bottomBar.addView(undo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(44)));

            bottomContainer.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updateContentPadding();
            contentLayout.post(new CloseDialogListener(this, 13));
        }
        delayHandler.postDelayed(clickRunnable, Math.max(1L, Math.min(1000L, minMillis))
        );
    }

    public final void styleDialogWindow(AlertDialog dialog, int color, int radius) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(createRoundedBackground(color, radius));
        }
        for (String id : new String[]{"parentPanel", "topPanel", "contentPanel", "customPanel", "buttonPanel", "title_template", "titleDivider", "titleDividerNoCustom"}) {
            int viewId = getResources().getIdentifier(id, "id", "android");
            View view = viewId == 0 ? null : dialog.findViewById(viewId);
            if (view != null) view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final void applyWallpaper(Bitmap bitmap) {
        if (bitmap == null) return;
        if (headerLayout2 != null) {
            headerLayout2.setBackground(new CroppedBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (contentLayout != null) {
            contentLayout.setBackground(new CroppedBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (messageListView != null) {
            messageListView.setBackground(new CroppedBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
        if (bottomBar2 != null) {
            bottomBar2.setBackground(new CroppedBitmapDrawable(bitmap, alphaValue, focusY, textScale));
        }
    }

    public final FrameLayout createIconButton2(String kind, String label, Runnable action) {
        FrameLayout button = new FrameLayout(this);
        GradientDrawable drawable = createRoundedBackground(backToTopColor, 14);
        if (hasStroke)
            drawable.setStroke(dpToPx(strokeWidth), strokeColor);
        button.setBackground(drawable);
        button.setElevation(dpToPx(1));
        button.setContentDescription(label);
        button.setFocusable(true);
        button.setClickable(true);
        IconView icon = new IconView(this, kind, contrastingTextColor(backToTopColor));
        button.addView(icon, new FrameLayout.LayoutParams(dpToPx(22), dpToPx(22), Gravity.CENTER));
        button.setOnClickListener(new RunnableClickListener(2, action));
        return button;
    }
}
