package com.rallavia.gurumail;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import app.mail.worker.AccountsCallback;
import tasks.ExecutorHolder;
import app.tasks.TranslationTask;
import app.ui.AiClient;
import app.ui.ActivityAction;
import app.ui.AppearanceRunnable;
import ui.ContentPane;
import app.ui.FlagHolder;
import ui.HtmlPatterns;
import app.ui.MailItem;
import ui.MailMessage;
import app.ui.MainActionRunnable2;
import app.ui.MailStore;
import app.ui.MessageListView;
import app.ui.ResultConsumer3;
import app.ui.ScrollIfCurrentRunnable;
import callbacks.CallbackAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import runnables.CallbackRunnable;
import spans.SpanIndex;

public class MainActivity extends FragmentActivity {
    public static final String[] THEME_KEYS = new String[]{"header","folder","canvas","card","alternate","sent","received","text","links","buttons","selection","unread","color_menu_background","color_menu_text","outline"};
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ConcurrentHashMap.KeySetView activeKeys = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView activeTasks = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap resultCache = new ConcurrentHashMap<>();
    public final HashSet seenIds = new HashSet();

    public String currentAccount = "";
    public String currentFolder = "INBOX";
    public String currentItem;
    public String currentQuery;
    public List messageList = new ArrayList();
    public List accountList;
    public boolean isLoading = false;
    public float alphaValue = 0.5f;
    public final ArrayList pendingItems = new ArrayList();
    public String multiInboxKey = "MULTI_INBOX";
    public boolean selectionMode = false;
    public boolean selectionMode2 = false;
    public String lastQuery;
    public boolean queryPending;
    public MessageListView messageListView;
    public Button selectButton;
    public boolean draftActive = false;
    public volatile int loadGeneration = 0;
    public boolean isForeground = false;
    public boolean attachmentsReady = false;
    public MailStore accountStore;
    public LinearLayout bottomBar2;
    public ImageButton bottomDeleteButton;
    public FrameLayout contentFrame;
    public CheckBox selectAllCheckBox;
    public AutoCompleteTextView addressInput;
    public ContentPane contentPane;
    public boolean isCleanView = false;
    public final e_2 backPressedCallback2 = new e_2(this, 19);
    public boolean needsRefresh2 = false;
    public boolean darkMode;
    public boolean isBatchUpdating;
    public boolean hasDeferredReload;
    public int cachedTextColor;
    public int selectedIndex;
    public int actionCount;
    public int canvasColor = -1050628;
    public int accentColor = -15623224;
    public int secondaryColor = -9029393;
    public int subtitleColor = -9733996;

    /** Restituisce true se l'allegato è visualizzabile. */
    public static boolean isViewableAttachment(MailItem item) {
        String ct = item.mimeType == null ? "" : item.mimeType.toLowerCase(Locale.ROOT);
        return isImageAttachment(item)
                || ct.startsWith("text/")
                || ct.equals("application/pdf");
    }

    public static void insertTextAtCursor(EditText editText, String text, Runnable facto) {
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        editText.getText().replace(start, end, text);
        editText.setSelection(start + text.length());
        facto.run();
    }

    public static void translateAndAppend(TranslatorImpl translator, String text, SpannableStringBuilder builder, Runnable facto, ResultConsumer3 resultConsumer3) {
        if (text.trim().isEmpty()) { builder.append(text); facto.run(); return; }
        TranslationTask task = translator.translate(text);
        task.onSuccess(ExecutorHolder.mainThread, new AccountsCallback(builder, 3, facto));
        task.onFailure(new CallbackAdapter(resultConsumer3, 1));
    }
    public static final Pattern SPAN_PATTERN = Pattern.compile("(?is)<span\\b([^>]*)>((?:(?!<span\\b).)*?)</span\\s*>");
    public static final Pattern stylePattern = Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");

    public static CharSequence buildStyledBody(String text, MailMessage message) {
        String displayText = stripQuotedText(text); if (message == null || message.htmlBody == null || message.htmlBody.isEmpty() || message.htmlBody.length() > 256000 || displayText.isEmpty()) return displayText;
        try {
            String html = HtmlPatterns.secondaryCleanupPattern.matcher(HtmlPatterns.cleanupPattern.matcher(message.htmlBody).replaceAll("")).replaceAll("");
            // Converte gli span con stile inline in tag semplici, ripetendo per gli span annidati
            for (int pass = 0; pass < 8; pass++) {
                Matcher spanMatcher = SPAN_PATTERN.matcher(html);
                StringBuffer buffer = new StringBuffer();
                boolean replaced = false;
                while (spanMatcher.find()) {
                    Matcher styleMatcher = stylePattern.matcher(spanMatcher.group(1));
                    if (!styleMatcher.find()) continue;
                    String style = styleMatcher.group(2);
                    boolean bold = style.matches("(?is).*?(?:^|;)\\s*font-weight\\s*:\\s*(?:bold|bolder|[6-9]00)\\s*(?:!important\\s*)?(?:;|$).*");
                    boolean italic = style.matches("(?is).*?(?:^|;)\\s*font-style\\s*:\\s*italic\\s*(?:!important\\s*)?(?:;|$).*");
                    boolean underline = style.matches("(?is).*?(?:^|;)\\s*text-decoration(?:-line)?\\s*:[^;]*(?:underline|line-through).*");
                    boolean strike = style.matches("(?is).*?(?:^|;)\\s*text-decoration(?:-line)?\\s*:[^;]*line-through.*");
                    if (!bold && !italic && !underline && !strike) continue;
                    String open = new StringBuilder().append(bold ? "<b>" : "").append(italic ? "<i>" : "")
                            .append(underline ? "<u>" : "").append(strike ? "<strike>" : "").toString();
                    String close = new StringBuilder().append(strike ? "</strike>" : "")
                            .append(underline ? "</u>" : "").append(italic ? "</i>" : "")
                            .append(bold ? "</b>" : "").toString();
                    spanMatcher.appendReplacement(buffer, Matcher.quoteReplacement(open + spanMatcher.group(2) + close));
                    replaced = true;
                }
                spanMatcher.appendTail(buffer);
                html = buffer.toString();
                if (!replaced) break;
            }
            Spanned styledChunk = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT); SpanIndex spanIndex = new SpanIndex(displayText, 9); SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(displayText);
            for (Object object : styledChunk.getSpans(0, styledChunk.length(), Object.class)) {
                if (!(object instanceof StyleSpan) && !(object instanceof UnderlineSpan) && !(object instanceof StrikethroughSpan)) continue;
                int spanStart = styledChunk.getSpanStart(object); int spanEnd = styledChunk.getSpanEnd(object); if (spanStart < 0 || spanEnd <= spanStart || spanEnd > styledChunk.length()) continue;
                String of = (String) new SpanIndex(styledChunk.subSequence(spanStart, spanEnd).toString(), 9).text; if (of.isEmpty()) continue;
                int indexOf = ((String) spanIndex.text).indexOf(of); if (indexOf < 0) continue;
                int[] starts = (int[]) spanIndex.starts;
                if (indexOf + of.length() > starts.length) continue;
                int iCharAt = starts[indexOf];
                int iCharAt2 = ((int[]) spanIndex.ends)[indexOf + of.length() - 1];
                spannableStringBuilder.setSpan(object instanceof StyleSpan
                        ? new StyleSpan(((StyleSpan) object).getStyle())
                        : object instanceof UnderlineSpan ? new UnderlineSpan()
                        : new StrikethroughSpan(), iCharAt, iCharAt2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        } catch (Exception ignored) { return displayText; }
    }

    public static String stripQuotedText(String str) {
        if (str == null || str.isEmpty()) return str == null ? "" : str; StringBuilder sb = new StringBuilder();
        for (String str2 : str.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            String strTrim = str2.trim(); if ((strTrim.matches("(?i)^[-_ ]{2,}(?:original message|forwarded message)[-_ ]*$") || strTrim.matches("(?i)^begin forwarded message:?$") || quotedHeaderPattern.matcher(strTrim).matches() || strTrim.startsWith(">")) && sb.toString().trim().length() > 0) break;
            if (sb.length() > 0) sb.append('\n'); sb.append(str2);
        }
        return sb.toString().trim();
    }

    public static ArrayList filterNamedMessages(List list) {
        ArrayList arrayList = new ArrayList();
        for (MailMessage mailMessage : (List<MailMessage>) list) { if (mailMessage.uid <= 0L || mailMessage.folder == null || mailMessage.folder.isEmpty()) continue; arrayList.add(mailMessage); }
        return arrayList;
    }

    public static String toFolderName(String folder) {
        if ("MULTI_UNREAD".equals(folder)) return "UNREAD_UNIFIED"; return multiToFolderName(folder);
    }

    public static String multiToFolderName(String multiFolder) {
        if (multiFolder.startsWith("MULTI_CUSTOM:")) return SortingRules.customFolderKey(multiFolder.substring(13));
        return switch (multiFolder) {
            case "MULTI_INBOX" -> "INBOX"; case "MULTI_SENT" -> "SENT";
            case "MULTI_ARCHIVE" -> "ARCHIVE"; case "MULTI_DRAFTS" -> "DRAFTS";
            case "MULTI_FAVORITES" -> "FAVORITES"; case "MULTI_TRASH" -> "TRASH";
            case "MULTI_SPAM" -> "SPAM"; case "MULTI_OUTBOX" -> "OUTBOX";
            case "MULTI_UNREAD" -> "UNREAD"; default -> "ALL";
        };
    }

    public static void showRoutingDialog(MainActivity activity) {
        List list = activity.accountStore.listAccountAddresses();
        if (list.isEmpty()) return;
        if (list.size() == 1) { activity.showFolderRoutingMenu((String) list.get(0)); return; }
        final CharSequence[] items = new CharSequence[list.size()];
        final Runnable[] addresses = new Runnable[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String str = (String) list.get(i); items[i] = str;
            addresses[i] = new MainActionRunnable2(activity, str, 7);
        }
        activity.showOptionsDialog(R.string.routing_title, items, addresses, new ActivityAction(activity, 18), 0);
    }

    public static void refreshIfCurrent(MainActivity activity, String str, ArrayList arrayList) {
        if (!activity.isForeground || !str.equals(activity.currentFolder) || !arrayList.equals(activity.accountStore.listUnifiedAccounts())) return;
        activity.isLoading = false; activity.restoreScrollAndReload();
    }

    public static void finishTask(MainActivity activity, AiClient aiClient, ProgressDialog progressDialog) {
        activity.activeTasks.remove(aiClient); progressDialog.dismiss();
    }

    public static void removeTranslations(MainActivity activity, LinkedHashMap linkedHashMap) {
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet())
            for (MailMessage mailMessage : (List<MailMessage>) entry.getValue())
                activity.activeKeys.remove(buildCacheKey((String) entry.getKey(), mailMessage));
        activity.removeItems(linkedHashMap);
    }

    public static void openWebsite(MainActivity activity) {
        try { activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://mail-client.example/info/"))); }
        catch (ActivityNotFoundException ignored) { Toast.makeText(activity, R.string.link_unavailable, Toast.LENGTH_LONG).show(); }
    }

    public static String formatSize(MainActivity activity, long bytes) {
        if (bytes < 1048576L) return activity.getString(R.string.translation_engine_kilobytes, Math.max(1L, bytes / 1024L));
        return activity.getString(R.string.translation_engine_megabytes, bytes / 1048576L, Math.max(1L, bytes % 1048576L * 10L / 1048576L));
    }

    public static ArrayList attachmentsWithoutSignatures(MailMessage message) {
        ArrayList arrayList = new ArrayList();
        if (message == null || message.attachments == null) return arrayList;
        for (MailItem a : (List<MailItem>) message.attachments) { String b = a.fileName == null ? "" : a.fileName.trim(); if (b.matches("(?i)^signature-\\d+\\.(png|jpe?g)$")) continue; arrayList.add(a); }
        return arrayList;
    }

    public static void drawCroppedBitmap(Canvas canvas, Bitmap bitmap, Rect rect, float panX, float panY, float zoomFactor, Paint paint) {
        float viewWidth = rect.width(); float viewHeight = rect.height(); if (bitmap == null || viewWidth <= 0f || viewHeight <= 0f) return; float baseScale = computeScale(bitmap, viewWidth, viewHeight); float scale = baseScale * clampScale(zoomFactor);
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        float[] cropOffsets = computeCropOffsets(bitmap, viewWidth, viewHeight, panX, panY, zoomFactor);
        float rawLeft = rect.left + viewWidth / 2f - drawnWidth * cropOffsets[0]; float rawTop = rect.top + viewHeight / 2f - drawnHeight * cropOffsets[1];
        float clampedLeft = Math.max(rect.right - drawnWidth, Math.min((float) rect.left, rawLeft));
        float clampedTop = Math.max(rect.bottom - drawnHeight, Math.min((float) rect.top, rawTop));
        RectF dest = new RectF(clampedLeft, clampedTop, clampedLeft + drawnWidth, clampedTop + drawnHeight);
        canvas.save(); canvas.clipRect(rect); canvas.drawBitmap(bitmap, null, dest, paint); canvas.restore();
    }

    public static float clamp01(float f) { return Math.max(0f, Math.min(1f, f)); }

    public static int blendColors(int i, int background, double d) {
        if (contrastRatio(i, background) >= d) return i;
        int c = Color.WHITE;
        if (contrastRatio(c, background) < contrastRatio(Color.BLACK, background)) c = Color.BLACK;
        for (int i3 = 1; i3 <= 20; i3++) { float f3 = i3 / 20f; int ri = Color.red(i); int ci = Color.red(c); int rc = Math.round(ri * (1f - f3) + ci * f3); int gi = Color.green(i); int gc = Color.green(c); int gr = Math.round(gi * (1f - f3) + gc * f3); int bi = Color.blue(i); int bc = Color.blue(c); int br = Math.round(bi * (1f - f3) + bc * f3); int mixed = Color.rgb(rc, gr, br); if (contrastRatio(mixed, background) >= d) return mixed; }
        return c;
    }

    public static float[] computeCropOffsets(Bitmap bitmap, float viewWidth, float viewHeight, float panX, float panY, float zoomFactor) {
        float baseScale = computeScale(bitmap, viewWidth, viewHeight);
        float zoomedScale = baseScale * clampScale(zoomFactor);
        float drawnWidth = bitmap.getWidth() * zoomedScale;
        float drawnHeight = bitmap.getHeight() * zoomedScale;
        float minBiasX = viewWidth / (drawnWidth * 2f);
        float minBiasY = viewHeight / (drawnHeight * 2f);
        float biasX = Math.max(minBiasX, Math.min(1f - minBiasX, panX));
        float biasY = Math.max(minBiasY, Math.min(1f - minBiasY, panY));
        return new float[]{biasX, biasY};
    }

    public static float computeScale(Bitmap bitmap, float viewWidth, float viewHeight) {
        return Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
    }

    public static float clampScale(float zoom) { return Math.max(1f, Math.min(4f, zoom)); }

    public static boolean containsUrl(String text) {
        if (text == null || text.isEmpty()) return false; return remoteImagePattern.matcher(text).find();
    }

    public static void showImagesLink(TextView linkView) {
        if (linkView == null || !(linkView.getParent() instanceof LinearLayout)) return;
        LinearLayout parentLayout = (LinearLayout) linkView.getParent(); linkView.setVisibility(View.VISIBLE);
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View currentChild = parentLayout.getChildAt(i);
            if (currentChild instanceof LinearLayout && "mail_html".equals(currentChild.getTag())) currentChild.setVisibility(View.GONE);
            if (currentChild instanceof TextView && currentChild.getTag() instanceof FlagHolder) { ((FlagHolder) currentChild.getTag()).checked = true;((TextView) currentChild).setText("Mostra immagini");
            }
        }
    }

    public final void addIconButton(LinearLayout layout, String text, int labelIndex, Runnable onClick) {
        FrameLayout button = createIconButton(text, getString(labelIndex), onClick); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(42));
        params.setMargins(dpToPx(3), 0, dpToPx(3), 0); layout.addView(button, params);
    }

    public final void showColorMenu(Runnable makeadministrator) {
        String[] items = new String[]{"🎨","📁","🖼️","①","②","📤","📩","🔤","🔗","🔘","☑️","📩","🎨","🔤","🔲"};
        int[] runnable = colorLabelIds; CharSequence[] cb = new CharSequence[runnable.length + 2]; Runnable[] amember = new Runnable[runnable.length + 2];
        StringBuilder emoji = new StringBuilder(); emoji.append("🌙").append("  ");
        cb[0] = f_2.k(this, darkMode ? R.string.dark_mode_on : R.string.dark_mode_off, emoji); amember[0] = new AppearanceRunnable(0, this, makeadministrator);
        for (int i = 0; i < runnable.length; i++) {
            int resID = i + 1; StringBuilder sb = new StringBuilder(); sb.append(items[i]).append("  ");
            cb[resID] = f_2.k(this, runnable[i], sb); amember[resID] = new CallbackRunnable(this, i, makeadministrator, 2);
        }
        cb[runnable.length + 1] = f_2.k(this, R.string.reset_original_colors, new StringBuilder("↩️  "));
        amember[runnable.length + 1] = new AppearanceRunnable(1, this, makeadministrator);
        showOptionsDialog(R.string.colors, cb, amember, makeadministrator, 0);
    }

    public final void refreshList() {
        if (isBatchUpdating) { hasDeferredReload = true; return; }
        int i = messageListView == null ? 0 : messageListView.getScrollY(); renderMailboxList();
        messageListView.post(new ScrollIfCurrentRunnable(this, loadGeneration, i, 1));
    }

    public final void putFolderEntry(String folder, String key, String value, List folders) { LinkedHashMap map = new LinkedHashMap(); map.put(folder, folders); LinkedHashMap map1 = new LinkedHashMap(); map1.put(folder, new String[]{folder, key}); applyMessageRemoval(map, map1, value); }
}
