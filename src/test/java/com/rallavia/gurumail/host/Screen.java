package com.rallavia.gurumail.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import androidx.biometric.BiometricFragment;

import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the phone's screen and touch: lists the texts that the app's windows (activity, dialogs, popup
 * menus) show, and drives their real views (performClick, setText, key events). Usable from tests too.
 */
public final class Screen {
    public final Activity activity;
    public long clock = System.currentTimeMillis();
    public int toasts = ShadowToast.shownToastCount();
    public final Set<String> notified = new HashSet<>();
    public Intent asked;
    // the app's last request to another app for an answer (a picker, the speech recogniser)
    public Intent picker;
    public static final List<String> ANSWERED = List.of(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_GET_CONTENT,
            Intent.ACTION_PICK, RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

    public Screen(Activity activity) {
        this.activity = activity;
    }

    /** The window roots, bottom to top, as the window manager holds them. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            ArrayList<View> result = new ArrayList<>();
            for (View root : new ArrayList<>((List<View>) views.get(global)))
                if (root.getVisibility() == View.VISIBLE) result.add(root);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static View top() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public static String kind(View root) {
        int type = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
        return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "screen" : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog"
                : type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "popup" : "window";
    }

    /** What all windows show, one line per text: plain text, [hint: field], (button), [x] check, <image/web/progress>. */
    public String text() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("== ").append(kind(root)).append(" ==\n");
            walk(root, out);
        }
        BiometricFragment prompt = BiometricFragment.shown;
        if (prompt != null && prompt.U.f != null)
            out.append("== biometric prompt ==\n").append(prompt.U.f.title).append("\n(biometric success | failure | cancel)\n");
        return out.toString();
    }

    public static boolean isRow(View v) {
        return v instanceof ViewGroup && v.getParent() instanceof View
                && (v.getParent() instanceof AdapterView || v.getParent().getClass().getName().endsWith("RecyclerView"));
    }

    public static void walk(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return;
        if (isRow(v)) {
            StringBuilder texts = new StringBuilder();
            collect(v, texts);
            if (texts.length() > 0) {
                out.append("(").append(texts).append(")\n");
                return;
            }
        }
        String line = line(v);
        if (line != null && !line.isEmpty()) out.append(line).append('\n');
        if (v instanceof ViewGroup && !(v instanceof WebView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts of a list row, joined with " · ". */
    public static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = v instanceof ViewGroup ? null : line(v);
        if (line != null && !line.isEmpty()) texts.append(texts.length() > 0 ? " · " : "").append(line.replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    public static String line(View v) {
        CharSequence description = v.getContentDescription();
        String suffix = v.isEnabled() ? "" : ", disabled";
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            CharSequence shown = e.getTransformationMethod() == null ? e.getText() : e.getTransformationMethod().getTransformation(e.getText(), e);
            return "[" + (e.getHint() == null ? "" : e.getHint()) + ": " + shown + suffix + "]";
        }
        if (v instanceof CompoundButton)
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText() + suffix;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0) text = description == null ? "" : description;
            if (text.length() == 0) return null;
            return clickable(v) ? "(" + text + suffix + ")" : text.toString();
        }
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            return html != null ? "<web: " + Html.fromHtml(html, 0).toString().trim() + ">" : web.getLastLoadedUrl() != null ? "<web: " + web.getLastLoadedUrl() + ">" : null;
        }
        if (v instanceof ProgressBar) {
            ProgressBar p = (ProgressBar) v;
            return p.isIndeterminate() ? "<progress>" : "<progress " + p.getProgress() + "/" + p.getMax() + ">";
        }
        if (description == null || description.length() == 0) return null;
        return clickable(v) ? "(" + description + suffix + ")" : "<" + description + ">";
    }

    public static boolean clickable(View v) {
        return v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView;
    }

    public static String label(View v) {
        if (v instanceof EditText) return ((EditText) v).getHint() == null ? "" : ((EditText) v).getHint().toString();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        return v.getContentDescription() == null ? "" : v.getContentDescription().toString();
    }

    public static void views(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return;
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** The n-th (from 1) view of the top window whose text, hint or description is the label (else contains it),
     *  those that a tap reaches something clickable through first. */
    public static View find(String label, int n) {
        ArrayList<View> all = new ArrayList<>();
        View top = top();
        if (top != null) views(top, all);
        String want = label.trim().toLowerCase(Locale.ROOT);
        for (int pass = 0; pass < 4; pass++) {
            int seen = 0;
            for (View v : all) {
                String l = label(v).trim().toLowerCase(Locale.ROOT);
                if ((pass < 2 ? l.equals(want) : !l.isEmpty() && l.contains(want))
                        && (pass % 2 == 1 || clickable(clickTarget(v))) && ++seen == n) return v;
            }
        }
        return null;
    }

    /** What a tap on v reaches: v or its nearest clickable parent, or the list row around it. */
    public static View clickTarget(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (clickable(p)) return p;
        return v;
    }

    /** Taps the view with this label (or the list row / clickable parent around it). Returns what happened. */
    public String click(String label, int n, boolean longPress) throws Exception {
        View v = find(label, n);
        if (v == null) return "no \"" + label + "\" on the top window";
        View target = clickTarget(v);
        if (!target.isEnabled()) return "\"" + label + "\" is disabled";
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            if (!longPress) {
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (list instanceof AbsListView) {
                Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                press.setAccessible(true);
                press.invoke(list, target, position, list.getItemIdAtPosition(position));
            }
        } else if (longPress) {
            target.performLongClick();
        } else {
            target.performClick();
        }
        return null;
    }

    /** Types into the top window's field named by the start of "field value" (hint, text, label before it, id name). */
    public String type(String fieldAndValue, boolean submit) {
        ArrayList<View> all = new ArrayList<>();
        View top = top();
        if (top != null) views(top, all);
        EditText best = null;
        int bestLength = -1;
        String previous = "";
        String lower = fieldAndValue.toLowerCase(Locale.ROOT);
        for (View v : all) {
            if (v instanceof EditText) {
                ArrayList<String> keys = new ArrayList<>();
                keys.add(label(v));
                keys.add(((EditText) v).getText().toString());
                keys.add(previous);
                if (v.getId() != View.NO_ID) try {
                    keys.add(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException ignored) {
                }
                for (String key : keys) {
                    String k = key.trim().toLowerCase(Locale.ROOT);
                    if (!k.isEmpty() && k.length() > bestLength && (submit ? lower.equals(k) : lower.startsWith(k + " "))) {
                        best = (EditText) v;
                        bestLength = k.length();
                    }
                }
            } else if (v instanceof TextView && !clickable(v) && ((TextView) v).getText().length() > 0) {
                previous = ((TextView) v).getText().toString();
            }
        }
        if (best == null) return "no field \"" + fieldAndValue + "\" on the top window";
        if (!best.isEnabled()) return "the field is disabled";
        best.requestFocus();
        if (submit) {
            int action = best.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            best.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
        } else {
            String value = fieldAndValue.substring(bestLength + 1);
            best.setText(value);
            best.setSelection(best.getText().length());
        }
        return null;
    }

    /** The back key, sent to the top window (the activity, or the dialog/popup above it). */
    public void back() {
        View top = top();
        if (top == null) return;
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the main looper with the clock following real time, until the screen stays the same for quietMillis
     *  with no spinner shown, or maxMillis passed. Background threads run meanwhile. */
    public void settle(long quietMillis, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis, since = System.currentTimeMillis();
        String last = null;
        while (true) {
            pump();
            // numbers that count on (the undo bar's countdown) leave the screen quiet
            String now = text().replaceAll("\\d+", "#");
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= quietMillis && !now.contains("<progress>")) {
                return;
            }
            if (System.currentTimeMillis() >= end) return;
            Thread.sleep(50);
        }
    }

    public static TextToSpeech bound;
    public static int said;

    public void pump() {
        // The phone's speech engine answers a new TextToSpeech (Robolectric's never calls onInit); voices: Hosts.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != bound && shadowOf(tts).getOnInitListener() != null) {
            bound = tts;
            said = 0;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        long now = System.currentTimeMillis();
        long elapsed = now - clock;
        clock = now;
        if (elapsed > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        else shadowOf(Looper.getMainLooper()).idle();
    }

    /** One-off things since the last call: toasts, activities started (browser, pickers…), notifications. */
    public String events() {
        StringBuilder out = new StringBuilder();
        if (ShadowToast.shownToastCount() > toasts) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toasts = ShadowToast.shownToastCount();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                asked = i;
                out.append("permission asked: ").append(String.join(", ", i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)))
                        .append(" (allow / deny)\n");
                continue;
            }
            Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) && i.getParcelableExtra(Intent.EXTRA_INTENT) != null ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            if (ANSWERED.contains(inner.getAction())) picker = i;
            out.append("started: ").append(inner.getAction()).append(inner.getData() == null ? "" : " " + inner.getData())
                    .append(inner.getType() == null ? "" : " " + inner.getType())
                    .append(i != picker ? "" : RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(inner.getAction()) ? " (say WORDS | cancel)"
                            : Intent.ACTION_PICK.equals(inner.getAction()) ? " (cancel: the phone has no contacts)" : " (pick FILE | cancel)").append('\n');
        }
        if (bound != null) {
            List<String> spoken = shadowOf(bound).getSpokenTextList();
            for (; said < spoken.size(); said++) out.append("spoken: ").append(spoken.get(said).replaceAll("\\s+", " ")).append('\n');
        }
        NotificationManager manager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            StringBuilder buttons = new StringBuilder();
            if (n.actions != null) for (Notification.Action a : n.actions) buttons.append(" [").append(a.title).append(']');
            if (notified.add(n.when + text)) out.append("notification: ").append(text).append(buttons).append('\n');
        }
        return out.toString();
    }

    /** The system's permission dialog: answers the app's last permission request. */
    public String answerPermission(boolean allow) {
        if (asked == null) return "no permission request to answer";
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        asked = null;
        return null;
    }

    /** The other app's answer to the app's last request: the picker hands over the file (null: cancelled). */
    public String pick(String path) {
        if (picker == null) return "no picker to answer";
        Intent request = picker;
        picker = null;
        if (path == null) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            return null;
        }
        File file = new File(path).getAbsoluteFile();
        Intent inner = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        if (Intent.ACTION_PICK.equals(inner.getAction()) || !Intent.ACTION_CREATE_DOCUMENT.equals(inner.getAction()) && !file.isFile()) {
            picker = request;
            return Intent.ACTION_PICK.equals(inner.getAction()) ? "the phone has no contacts to pick: cancel" : "no file " + file;
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Documents.uri(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return null;
    }

    /** The speech recogniser's answer: the words it heard. */
    public String say(String words) {
        if (picker == null) return "no speech recogniser listening";
        Intent request = picker;
        picker = null;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
        return null;
    }

    /** The notification whose title or text holds the words; with a button's label, that button's intent. */
    public PendingIntent notification(String words, String button) {
        NotificationManager manager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!text.contains(words)) continue;
            if (button == null) return n.contentIntent;
            if (n.actions != null) for (Notification.Action a : n.actions) if (a.title.toString().equalsIgnoreCase(button)) return a.actionIntent;
        }
        return null;
    }

    /** Draws the windows, bottom to top, into a PNG the size of the display. */
    public void screenshot(File file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
