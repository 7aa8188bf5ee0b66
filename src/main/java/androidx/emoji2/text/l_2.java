package androidx.emoji2.text;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.mail.worker.MailSyncTask;
import app.ui.ActivityAlertBuilder;
import app.ui.AiClient;
import app.ui.AttachmentWriter;
import app.ui.ChatViewHolder;
import app.ui.DownloadState;
import app.ui.FolderLoadRunnable;
import app.ui.MailItem;
import app.ui.MenuClickListener;
import app.ui.ServerSettings;
import app.ui.TranslationEngine;
import app.ui.ZoomableImageView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import translation.EnginePreparedCallback;

public final class l_2 implements Runnable {
    public final int mode;
    public final Object activity;
    public final Object first;
    public final Object second;

    public l_2(Object activity, Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 6: {
                // Sign in with address + password: server discovery runs in MailSyncTask
                MainActivity activity = (MainActivity) this.activity;
                String email = ((EditText) this.first).getText().toString().trim();
                String password = ((EditText) this.second).getText().toString();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.isEmpty()) {
                    Toast.makeText(activity, R.string.manual_invalid_fields, Toast.LENGTH_LONG).show();
                    return;
                }
                ServerSettings known = (ServerSettings) AttachmentWriter.accounts.get(email.toLowerCase(Locale.ROOT));
                AtomicReference result = new AtomicReference();
                activity.runMailOperation(new MailSyncTask(activity, email, known, password, result),
                        new FolderLoadRunnable(activity, email, password, result, 0), null, null);
                return;
            }
            case 7:
                ((MainActivity) this.activity).onTranslationFailed((ChatViewHolder) this.first, (Exception) this.second);
                return;
            case 8: {
                MainActivity activity = (MainActivity) this.activity;
                activity.isAttachmentSaving = false;
                activity.showAttachmentNotification((String) this.first, null, null, (Exception) this.second);
                Toast.makeText(activity, R.string.attachment_download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            case 9:
                showPreview((MainActivity) this.activity, (MailItem) this.first, ((byte[][]) this.second)[0]);
                return;
            case 10: {
                MainActivity activity = (MainActivity) this.activity;
                activity.activeTasks.remove(this.first);
                ((ProgressDialog) this.second).dismiss();
                return;
            }
            case 13: {
                MainActivity activity = (MainActivity) this.activity;
                Exception error = (Exception) this.second;
                Toast.makeText(activity, activity.getString(R.string.operation_failed) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
                activity.refreshList();
                return;
            }
            case 14: {
                MainActivity activity = (MainActivity) this.activity;
                ((AlertDialog) this.first).dismiss();
                activity.showRoutingMenu((String) this.second);
                return;
            }
            case 15: {
                MainActivity activity = (MainActivity) this.activity;
                ((ProgressDialog) this.first).dismiss();
                new ActivityAlertBuilder(activity, activity).setTitle(R.string.news_updates)
                        .setMessage(this.second.toString().trim())
                        .setPositiveButton(R.string.back, new MenuClickListener(activity, 14)).show();
                return;
            }
            default: {
                // Prepare the offline translation engine (background thread), then report on the main thread
                Context context = (Context) this.activity;
                EnginePreparedCallback callback = (EnginePreparedCallback) this.first;
                DownloadState state = (DownloadState) this.second;
                Exception failure = null;
                try {
                    if (!TranslationEngine.loadEngine(context)) {
                        installEngine(context, state);
                        if (!TranslationEngine.loadEngine(context)) {
                            throw new IllegalStateException(context.getString(R.string.translation_engine_unavailable));
                        }
                    }
                } catch (Exception e) {
                    failure = e;
                }
                TranslationEngine.MAIN_HANDLER.post(new EnginePreparedCallback(callback, failure));
                return;
            }
        }
    }

    public static void installEngine(Context context, DownloadState state) throws Exception {
        JSONObject manifest = TranslationEngine.readManifest(context);
        TranslationEngine.validateManifest(manifest);
        String abi = TranslationEngine.resolveAbi(context);
        JSONObject item = manifest.getJSONObject("abis").getJSONObject(abi);
        File archive = File.createTempFile("translation-pack-", ".zip", context.getCacheDir());
        try {
            HttpURLConnection connection = TranslationEngine.openSecureConnection(state, new URL(item.getString("url")));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(archive)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    TranslationEngine.checkCancelled(state);
                    total += read;
                    if (total > item.getLong("size")) {
                        throw new SecurityException("Componente troppo grande");
                    }
                    digest.update(buffer, 0, read);
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            if (!TranslationEngine.toHex(digest.digest()).equalsIgnoreCase(item.getString("sha256"))) {
                throw new SecurityException("Componente non verificato");
            }
            File library = new File(context.getDir("translation-engine", Context.MODE_PRIVATE), "libtranslate_jni.so");
            TranslationEngine.extractAndVerifyLibrary(archive, library, state, item.getString("librarySha256").toLowerCase(Locale.ROOT));
            context.getSharedPreferences("translation-engine", Context.MODE_PRIVATE).edit().putString("abi", abi).apply();
        } finally {
            archive.delete();
        }
    }

    // Shows a downloaded attachment (image, text or PDF) inside the app
    public static void showPreview(MainActivity activity, MailItem item, byte[] data) {
        if (data == null) {
            Toast.makeText(activity, R.string.attachment_download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String mime = item.mimeType == null ? "" : item.mimeType.toLowerCase(Locale.ROOT);
        LinearLayout pages = new LinearLayout(activity);
        pages.setOrientation(LinearLayout.VERTICAL);
        try {
            if (MainActivity.isImageAttachment(item)) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    throw new IllegalStateException("Formato immagine non supportato");
                }
                pages.addView(new ZoomableImageView(activity, bitmap, 0.5f, 0.5f, 1.0f),
                        new LinearLayout.LayoutParams(-1, activity.dpToPx(420)));
            } else if (mime.equals("application/pdf")) {
                File file = File.createTempFile("preview-", ".pdf", activity.getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer renderer = new PdfRenderer(fd)) {
                    for (int i = 0; i < Math.min(renderer.getPageCount(), 20); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(-1);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            ImageView image = new ImageView(activity);
                            image.setAdjustViewBounds(true);
                            image.setImageBitmap(bitmap);
                            pages.addView(image);
                        }
                    }
                } finally {
                    file.delete();
                }
            } else {
                TextView text = new TextView(activity);
                text.setText(new String(data, StandardCharsets.UTF_8));
                text.setTextIsSelectable(true);
                int pad = activity.dpToPx(16);
                text.setPadding(pad, pad, pad, pad);
                pages.addView(text);
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.attachment_download_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pages);
        AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(item.fileName)
                .setView(scroll).setPositiveButton(R.string.back, null).create();
        dialog.show();
        activity.styleDialog(dialog);
    }
}
