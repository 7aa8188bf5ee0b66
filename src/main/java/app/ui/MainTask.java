/*
 * Runnable whose kind picks the work: 0 fills an ArrayAdapter, 1 opens an options dialog, 2 raises
 * an abort flag and cancels an AiClient, 3 replaces the activity's message lists with loaded
 * results, and any other kind downloads, checks and stores an update APK. The three Object
 * payloads and the int change meaning per kind, so callers must pass types matching the casts in
 * that kind's case. Kinds 0 and 3 compare requestId with the activity's loadGeneration and drop
 * results from an older load.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.UpdateApkProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Object payloadA;
    /**
     * Generation stamp for kinds 0 and 3, history index for 1, type flag for 2, and the expected
     * version code for the download.
     */
    public final int requestId;
    public final Object payloadB;
    public final Object payloadC;

    public MainTask(Activity activity, Object payloadA, int requestId, Serializable payloadB, Object payloadC, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payloadA = payloadA;
        this.requestId = requestId;
        this.payloadB = payloadB;
        this.payloadC = payloadC;
    }

    public MainTask(MainActivity activity, int requestId, Object payloadA, Object payloadB, Object payloadC, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
        this.payloadC = payloadC;
    }

    /**
     * Always builds kind 2, placing flag, client, type and holder in the slots that case reads.
     */
    public MainTask(MainActivity activity, AtomicBoolean payloadA, AiClient payloadB, int requestId, ChatViewHolder payloadC) {
        this.kind = 2;
        this.activity = activity;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
        this.requestId = requestId;
        this.payloadC = payloadC;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) activity;
                int requestId = this.requestId;
                LinkedHashMap<?, ?> source = (LinkedHashMap<?, ?>) payloadA;
                Map<?, ?> exclude = (Map<?, ?>) payloadB;
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) payloadC;
                // Results of an outdated request or for a view that is gone are dropped
                if (mainActivity.loadGeneration != requestId || mainActivity.searchInput == null || !mainActivity.searchInput.isAttachedToWindow()) {
                    return;
                }
                // Walks the source map in its own iteration order and skips keys present in
                // exclude; e.g. source {a:"x", b:"y"} with exclude {a} adds only "y".
                source.forEach((key, value) -> {
                    if (!exclude.containsKey(key)) {
                        adapter.add((String) value);
                    }
                });
                adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) activity;
                int historyIndex = requestId;
                CharSequence[] choices = (CharSequence[]) payloadA;
                Runnable[] selections = (Runnable[]) payloadB;
                Runnable cancelSelection = (Runnable) payloadC;
                mainActivity.showOptionsDialog(historyIndex, choices, selections, cancelSelection, 0);
                break;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) activity;
                AtomicBoolean aborted = (AtomicBoolean) payloadA;
                AiClient task = (AiClient) payloadB;
                int type = requestId;
                ChatViewHolder holder = (ChatViewHolder) payloadC;
                // The abort flag is set before the client is cancelled; only type 0 then clears
                // the holder's flag and redraws its translation view.
                aborted.set(true);
                task.cancel();
                if (type == 0) {
                    holder.flag = false;
                    mainActivity.updateTranslationView(holder);
                    return;
                }
                break;
            }

            case 3:
            {
                MainActivity mainActivity = (MainActivity) activity;
                Dialog dialog = (ProgressDialog) this.payloadA;
                int requestId = this.requestId;
                ArrayList<AccountMessage> loaded = (ArrayList<AccountMessage>) this.payloadB;
                StringBuilder errors = (StringBuilder) this.payloadC;

                // The dialog is closed before the generation check, so an outdated load still
                // takes it down.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (requestId != mainActivity.loadGeneration) {
                    break;
                }

                // pendingItems is filled before loaded is sorted, while messageList below follows
                // the order from MailComparator(16).
                mainActivity.pendingItems.clear();
                mainActivity.pendingItems.addAll(loaded);
                mainActivity.messageAccounts.clear();
                mainActivity.messageList.clear();
                loaded.sort(new MailComparator(16));

                // Each message is mapped to its account name and appended in sorted order.
                for (AccountMessage item : loaded) {
                    mainActivity.messageAccounts.put(item.message, item.accountName);
                    mainActivity.messageList.add(item.message);
                }

                // Any collected error text is shown once as a long toast.
                if (errors.length() > 0) {
                    Toast.makeText(mainActivity, errors.toString(), Toast.LENGTH_LONG).show();
                }

                mainActivity.refreshList();
                break;
            }

            default:
            {
                Activity activity = this.activity;
                String apkUrl = (String) this.payloadA;
                int latestVersion = this.requestId;
                String expectedSha = (String) this.payloadB;
                ProgressDialog progress = (ProgressDialog) this.payloadC;
                // Bytes go to a sibling "Update.part.apk" first; the final file is touched only
                // after the size, hash and package checks pass.
                File finalApk = UpdateApkProvider.getApkFile(activity);
                File partialApk = new File(finalApk.getParentFile(), "Update.part.apk");

                try {
                    if (!finalApk.getParentFile().exists() && !finalApk.getParentFile().mkdirs()) {
                        throw new IllegalStateException("Cache non disponibile");
                    }

                    // The version goes in as a query parameter, e.g. "?v=42", giving each version
                    // its own URL.
                    HttpURLConnection connection = MailAppUtils.openUpdateConnection(apkUrl + "?v=" + latestVersion);
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");

                    try {
                        try (InputStream input = connection.getInputStream();
                             FileOutputStream output = new FileOutputStream(partialApk)) {
                            byte[] buffer = new byte[32 * 1024];
                            long totalRead = 0L;
                            int numBytesRead;

                            while ((numBytesRead = input.read(buffer)) != -1) {
                                totalRead += numBytesRead;
                                // Aborts once more than 100 MiB (104,857,600 bytes) has been read.
                                if (totalRead > 100L * 1024L * 1024L) {
                                    throw new IllegalStateException("APK troppo grande");
                                }
                                digest.update(buffer, 0, numBytesRead);
                                output.write(buffer, 0, numBytesRead);
                            }

                            // Forces written bytes to storage before the file is inspected and
                            // renamed.
                            output.getFD().sync();
                        }

                        StringBuilder actualSha = new StringBuilder();
                        // Builds lower-case hex, two digits per byte, 64 characters for SHA-256;
                        // expectedSha must use the same lower-case form to match.
                        for (byte value : digest.digest()) {
                            actualSha.append(String.format(Locale.ROOT, "%02x", value & 0xff));
                        }

                        if (!expectedSha.equals(actualSha.toString())) {
                            throw new IllegalStateException("Impronta APK diversa");
                        }

                        PackageManager packageManager = activity.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(partialApk.getAbsolutePath(), 0);
                        // Long version code on API 28 and later, int versionCode below that;
                        // unparseable archives give 0.
                        long downloadedVersion = packageInfo == null ? 0L : Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

                        // Rejects archives that fail to parse, name another package, or carry a
                        // version other than latestVersion.
                        if (packageInfo == null
                                || !activity.getPackageName().equals(packageInfo.packageName)
                                || downloadedVersion != latestVersion) {
                            throw new IllegalStateException("APK non valido");
                        }

                        // An existing final APK is removed only here, after every check has
                        // passed.
                        if (finalApk.exists() && !finalApk.delete()) {
                            throw new IllegalStateException("Cache occupata");
                        }

                        if (!partialApk.renameTo(finalApk)) {
                            throw new IllegalStateException("Download incompleto");
                        }

                        // Hands the progress dialog to UpdateCheckListener with kind 0 on the UI
                        // thread.
                        activity.runOnUiThread(new UpdateCheckListener(activity, progress, 0));
                    } finally {
                        // The connection is closed whether the transfer succeeded or threw.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, from the directory, size limit, hash or package checks, deletes
                    // the partial file and posts UpdateCheckListener kind 1 instead.
                    partialApk.delete();
                    activity.runOnUiThread(new UpdateCheckListener(activity, progress, 1));
                }

                break;
            }
    }
    }
}
