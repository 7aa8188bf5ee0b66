package mail.work;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AccountMessage;
import app.ui.AttachmentWriter;
import app.ui.DialogClickHandler2;
import app.ui.HighlightState;
import app.ui.MailMessage;
import app.ui.MarkdownEditText;
import app.ui.ScheduleSendListener;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FolderMoveTask implements Runnable {
    public final int mode;
    public final Object activity;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int position;

    public FolderMoveTask(Object activity, Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.position = 0;
    }

    public FolderMoveTask(MainActivity activity, String originalText, String displayText, TextView view, int position) {
        this.mode = 8;
        this.activity = activity;
        this.first = originalText;
        this.second = displayText;
        this.third = view;
        this.position = position;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.activity;
        switch (this.mode) {
            case 1: {
                // Schedule sending of the message being composed
                EditText recipient = (EditText) this.second;
                if (recipient.getText().toString().trim().isEmpty()) {
                    recipient.setError(activity.getString(R.string.manual_invalid_fields));
                    return;
                }
                activity.showDatePicker(new ScheduleSendListener(activity));
                return;
            }
            case 2: {
                // Attachment save still running after 90 s: stop it
                AtomicBoolean finished = (AtomicBoolean) this.first;
                if (finished.compareAndSet(false, true)) {
                    Thread worker = ((Thread[]) this.second)[0];
                    if (worker != null) {
                        worker.interrupt();
                    }
                    activity.showAttachmentNotification((String) this.third, null, null, new SocketTimeoutException("Timeout"));
                    activity.isAttachmentSaving = false;
                }
                return;
            }
            case 3: {
                // Background: contact photo of the sender as avatar
                String address = (String) this.first;
                String cacheKey = (String) this.second;
                if (activity.checkSelfPermission("android.permission.READ_CONTACTS") != 0 || !activity.activeKeys2.add(cacheKey)) {
                    return;
                }
                try {
                    ContentResolver resolver = activity.getContentResolver();
                    Bitmap bitmap = null;
                    try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                            ContactsContract.CommonDataKinds.Email.ADDRESS + " = ? COLLATE NOCASE", new String[]{address.trim()}, null)) {
                        while (bitmap == null && cursor != null && cursor.moveToNext()) {
                            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact)) {
                                if (in != null) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                        }
                    }
                    if (bitmap != null) {
                        activity.avatarCache.put(cacheKey, bitmap);
                        ImageView view = (ImageView) this.third;
                        view.post(new FolderMoveTask(activity, cacheKey, bitmap, view, 12));
                    }
                } catch (Exception ignored) {
                } finally {
                    activity.activeKeys2.remove(cacheKey);
                }
                return;
            }
            case 4: {
                // Cached list of an account's folder loaded in the background
                String account = (String) this.first;
                String folder = (String) this.second;
                List list = (List) this.third;
                // (loadLocalMailbox read it in the background: cache it, then show it as loadLocalMailbox does)
                activity.mailboxCache.put(MainActivity.makeCacheKey(account, folder), list == null ? new ArrayList() : list);
                if (account.equalsIgnoreCase(activity.accountEmail) && folder.equals(activity.currentFolder2)) {
                    activity.messageList = list == null ? new ArrayList() : new ArrayList(list);
                    activity.refreshMailbox();
                    activity.renderMailboxList();
                }
                return;
            }
            case 5: {
                // Unified inbox assembled from the cached lists of every account
                String folder = (String) this.first;
                ArrayList items = (ArrayList) this.third;
                if (!folder.equals(activity.currentFolder2)) {
                    return;
                }
                activity.pendingItems.clear();
                activity.pendingItems.addAll(items);
                activity.isLoading = items.isEmpty();
                activity.messageAccounts.clear();
                for (Object item : items) {
                    AccountMessage accountMessage = (AccountMessage) item;
                    activity.messageAccounts.put(accountMessage.message, accountMessage.accountName);
                }
                activity.bccText = "";
                activity.reloadFolderMessages();
                activity.refreshMailbox();
                return;
            }
            case 7:
                activity.translateDraft((MarkdownEditText) this.first, (HighlightState) this.second, (String) this.third);
                return;
            case 8:
                // Translation engine not available: keep the original text
                activity.updateTranslatedText((String) this.first, (String) this.second, null, (TextView) this.third);
                return;
            case 10: {
                // Background: folders a message can be moved to, then the chooser
                String email = (String) this.first;
                String password = (String) this.second;
                ArrayList folders = new ArrayList();
                folders.add("INBOX");
                folders.add("ARCHIVE");
                folders.add("SPAM");
                for (Object custom : SortingRules.loadFolders(activity.accountStore, email)) {
                    folders.add(SortingRules.customFolderKey((String) custom));
                }
                activity.runOnUiThread(new FolderMoveTask(activity, email, password, new Object[]{this.third, folders}, 9));
                return;
            }
            case 9: {
                Object[] data = (Object[]) this.third;
                ArrayList folders = (ArrayList) data[1];
                CharSequence[] labels = new CharSequence[folders.size()];
                for (int i = 0; i < labels.length; i++) {
                    String folder = (String) folders.get(i);
                    labels[i] = folder.startsWith("CUSTOM:") ? folder.substring(7) : activity.getString(
                            "INBOX".equals(folder) ? R.string.inbox : "ARCHIVE".equals(folder) ? R.string.tool_archive : R.string.spam);
                }
                new app.ui.ActivityAlertBuilder(activity, activity).setTitle(R.string.routing_move)
                        .setItems(labels, new DialogClickHandler2(activity, this.first, this.second, data[0], folders, 2))
                        .setNegativeButton(R.string.cancel, null).show();
                return;
            }
            case 11:
                // Back from managing the quick replies (MailDialogClickListener 1): the quick-reply list of the message again
                activity.showQuickReplyDialog((String) this.first, (String) this.second, (String) this.third);
                return;
            default: {
                ImageView view = (ImageView) this.third;
                view.setImageBitmap((Bitmap) this.second);
                view.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
