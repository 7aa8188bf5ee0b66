package com.rallavia.gurumail;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;

import app.ui.ActionDialogListener2;
import app.ui.ActivityAlertBuilder;
import app.ui.AttachmentDownloader;
import app.ui.CancelHandler2;
import app.ui.DialogClickListener2;
import app.ui.MailAppUtils;
import app.ui.MailItem;
import app.ui.MailMessage;
import app.ui.MarkdownEditText;
import app.ui.MessageUtils;
import app.ui.StickerNameListener;
import app.ui.WallpaperDismissListener;
import app.ui.WallpaperSaveListener;
import app.ui.ZoomableImageView;
import auth.SignInClient;
import callbacks.DialogClickHandler;
import errors.ApiFailure;
import jobs.BackgroundJob;
import mail.work.FolderMoveTask;
import signin.SignInOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MainActivity extends FragmentActivity {
    public static final String[] COLOR_KEYS = {"header", "folder", "canvas", "card", "alternate", "sent", "received",
            "text", "links", "buttons", "selection", "unread", "color_menu_background", "color_menu_text", "outline"};
    public static final String[] MESSAGE_ACTIONS = {"reply", "block_contact", "trash", "toggle_read", "favorite",
            "copy_address", "copy_body", "important", "quick_reply", "reaction", "forward", "reminder", "snooze",
            "calendar"};
    public boolean backgroundRefreshQueued;
    public MarkdownEditText signatureEditor;
    public int excessCount;
    public TextView statusText;
    public int textColor;
    public AudioFocusRequest audioFocusRequest;
    public int surfaceColor;
    public ObjectAnimator progressAnimator;
    public boolean lastSendSuccess;
    public int selectedIndex;
    public BackgroundJob backgroundJob;
    public MailMessage currentMessage;
    public MailItem pendingAttachment;
    public String lastFolder;
    public String pendingBackupPassword;
    public String draftKey;
    public boolean attachmentsPending;
    public boolean isAttachmentSaving;
    public LinearLayout flagLayout;
    public AutoCompleteTextView searchInput;
    public String pendingText;
    public Bitmap avatarBitmap;
    public MarkdownEditText bodyInput;
    public EditText pendingDictationEditor;
    public int dictationSelectionStart;
    public LinearLayout contentLayout;
    public int dictationSelectionEnd;
    public LinearLayout topBarLayout;
    public CheckBox selectAllBox;
    public EditText pendingStickerEditor;
    public Runnable pendingStickerCallback;
    public AlertDialog activeDialog;
    public TextView titleText;
    public String accountEmail = "";
    public String activeAccountKey = "";
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public boolean isLoading = false;
    public List pendingMessages = new ArrayList<>();
    public String multiInboxKey = "MULTI_INBOX";
    public String selectedAccountKey = "";
    public final HashSet seenIds = new HashSet<>();
    public boolean selectionMode = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public String lastQuery = "";
    public int unreadCount = 0;
    public String searchQuery = "";
    public boolean draftActive = false;
    public volatile String currentStatusText = "";
    public final ArrayList attachmentUris = new ArrayList<>();
    public boolean localArchiveMode = false;
    public final DialogClickHandler dialogCallback = new DialogClickHandler(this, 3);
    public final e_2 backPressedCallback = new e_2(this, 19);

    public final void showAttachmentNotification(String text, Uri downloadedUri, String downloadedMime,
            Exception error) {
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("attachment_downloads_v1",
                    getString(com.rallavia.gurumail.R.string.attachment_download_channel),
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            boolean success = error == null;
            Notification.Builder builder = new Notification.Builder(this, "attachment_downloads_v1")
                    .setSmallIcon(com.rallavia.gurumail.R.drawable.ic_mail_notification)
                    .setContentTitle(getString(success ? com.rallavia.gurumail.R.string.attachment_saved
                            : com.rallavia.gurumail.R.string.attachment_download_failed))
                    .setContentText(success ? text : getString(com.rallavia.gurumail.R.string.attachment_download_failed))
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(success)
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            if (success && downloadedUri != null) {
                Intent open = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(downloadedUri, downloadedMime == null
                                ? "application/octet-stream" : downloadedMime)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                builder.setContentIntent(PendingIntent.getActivity(this, 1201, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (error != null && error.getMessage() != null && !error.getMessage().trim().isEmpty()) {
                builder.setStyle(new Notification.BigTextStyle().bigText(error.getMessage()));
            }
            manager.notify(1201, builder.build());
        } catch (SecurityException ignored) {
            // Notifica non consentita: nessun avviso.
        }
    }

    public final void updateLocalArchiveProgress() {
        if (!localArchiveMode) {
            return;
        }
        if (statusText == null) {
            return;
        }
        int archived = 0;
        for (MailMessage message : (List<MailMessage>) messageList) {
            if (MessageUtils.isArchivedLocally(message)) {
                archived++;
            }
        }
        statusText.setText(getString(com.rallavia.gurumail.R.string.local_archive_progress, archived, messageList.size()));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accesso Google
        if (requestCode == 913) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    SignInOptions signInOptions = new SignInOptions();
                    handleGoogleSignIn(new SignInClient(this, signInOptions).getAccountFromIntent(data));
                } catch (ApiFailure exception) {
                    handleLoginError(exception);
                }
                return;
            }
            handleLoginError(new IllegalStateException("Accesso Google annullato."));
            return;
        }
        // Dettatura vocale
        if (requestCode == 912) {
            EditText target = pendingDictationEditor;
            pendingDictationEditor = null;
            if (resultCode != RESULT_OK || data == null || target == null || target != bodyInput || !draftActive
                    || !target.isAttachedToWindow()) {
                return;
            }
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches == null || matches.isEmpty() || matches.get(0) == null
                    || matches.get(0).trim().isEmpty()) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.dictation_no_text, Toast.LENGTH_SHORT).show();
                return;
            }
            String spoken = matches.get(0).trim();
            Editable editable = target.getText();
            int start = Math.max(0, Math.min(dictationSelectionStart, editable.length()));
            int end = Math.max(start, Math.min(dictationSelectionEnd, editable.length()));
            if (start > 0 && !Character.isWhitespace(editable.charAt(start - 1))
                    && !Character.isWhitespace(spoken.charAt(0))) {
                spoken = " " + spoken;
            }
            if (end < editable.length() && !Character.isWhitespace(editable.charAt(end))
                    && !Character.isWhitespace(spoken.charAt(spoken.length() - 1))) {
                spoken = spoken + " ";
            }
            editable.replace(start, end, spoken);
            target.requestFocus();
            target.setSelection(start + spoken.length());
            saveDraft();
        } else if (requestCode == 911) {
            // Sticker scelto dalla galleria
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                pendingStickerEditor = null;
                pendingStickerCallback = null;
                return;
            }
            Uri sourceUri = data.getData();
            EditText target = pendingStickerEditor;
            Runnable callback = pendingStickerCallback;
            pendingStickerEditor = null;
            pendingStickerCallback = null;
            if (target == null || !target.isAttachedToWindow()) {
                return;
            }
            try {
                String savedName = MailAppUtils.importSticker(getContentResolver(), sourceUri);
                String displayName = queryDisplayName(sourceUri).replaceFirst("\\.[^.]+$", "");
                EditText nameInput = createField(getString(com.rallavia.gurumail.R.string.sticker_name_hint));
                nameInput.setText(displayName);
                nameInput.setSelection(nameInput.length());
                AlertDialog stickerNameDialog = new ActivityAlertBuilder(this, this)
                        .setTitle(com.rallavia.gurumail.R.string.sticker_add).setView(nameInput)
                        .setNegativeButton(com.rallavia.gurumail.R.string.cancel, null)
                        .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, null).create();
                stickerNameDialog.show();
                stickerNameDialog.setCanceledOnTouchOutside(false);
                styleDialog(stickerNameDialog);
                stickerNameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new StickerNameListener(this, nameInput, savedName, target, callback, stickerNameDialog));
            } catch (Exception exception) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.sticker_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 909) {
            // Icona personalizzata sulla schermata home
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
                        if (stream == null) {
                            throw new IOException("image unavailable");
                        }
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(stream, null, bounds);
                        int sample = 1;
                        int largest = Math.max(bounds.outWidth, bounds.outHeight);
                        while (largest / sample > 512) {
                            sample *= 2;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = sample;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try (InputStream decodeStream = getContentResolver().openInputStream(selectedImage)) {
                            Bitmap source = BitmapFactory.decodeStream(decodeStream, null, options);
                            if (source == null) {
                                throw new IOException("invalid image");
                            }
                            requestHomeShortcut(source);
                        }
                    } catch (Exception error) {
                        Toast.makeText(this, com.rallavia.gurumail.R.string.custom_home_icon_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.rallavia.gurumail.R.string.custom_home_icon_unsupported, Toast.LENGTH_LONG).show();
                }
            }
            showCustomizeMenu();
        } else if (requestCode == 908) {
            MailAppUtils.onBackupPicked(this);
        } else if (requestCode == 910) {
            // Immagine da inserire nella firma
            if (resultCode != RESULT_OK || data == null || data.getData() == null || signatureEditor == null
                    || !signatureEditor.isAttachedToWindow()) {
                return;
            }
            try {
                Uri imageUri = data.getData();
                String encodedImage = MailAppUtils.encodeImage(getContentResolver(), imageUri);
                BitmapDrawable previewImage = MailAppUtils.decodeDrawable(this, encodedImage);
                if (previewImage == null) {
                    throw new IOException("Formato immagine non supportato");
                }
                int start = Math.max(0, Math.min(signatureEditor.getSelectionStart(), signatureEditor.getSelectionEnd()));
                int end = Math.max(start, Math.max(signatureEditor.getSelectionStart(), signatureEditor.getSelectionEnd()));
                SpannableString token = new SpannableString("\ufffc");
                ImageSpan imageSpan = new ImageSpan(previewImage, encodedImage, ImageSpan.ALIGN_BASELINE);
                token.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                signatureEditor.getText().replace(start, end, token);
                signatureEditor.setSelection(start + 1);
            } catch (Exception error) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.signature_image_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 907) {
            // Indirizzo scelto dai contatti
            if (resultCode != RESULT_OK || data == null || data.getData() == null || searchInput == null
                    || !searchInput.isAttachedToWindow()) {
                return;
            }
            try (Cursor contactCursor = getContentResolver().query(
                    data.getData(), new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                    null, null, null)) {
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    searchInput.setText(contactCursor.getString(0));
                    searchInput.setSelection(searchInput.length());
                }
            } catch (Exception error) {
                Toast.makeText(this, "Impossibile leggere l'indirizzo scelto", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 905 || requestCode == 906) {
            // Esportazione (905) o ripristino (906) del backup
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                pendingBackupPassword = null;
                runPendingRefresh();
                return;
            }
            Uri backupUri = data.getData();
            if (requestCode == 905) {
                processBackupUri(backupUri, true, pendingBackupPassword);
                return;
            }
            LinearLayout backupImportLayout = f_2.g(this, LinearLayout.VERTICAL);
            EditText localBackupPassword = addPasswordField(getString(com.rallavia.gurumail.R.string.backup_password_hint), backupImportLayout);
            AlertDialog localBackupDialog = new ActivityAlertBuilder(this, this)
                    .setTitle(com.rallavia.gurumail.R.string.backup_restore_title)
                    .setMessage(com.rallavia.gurumail.R.string.backup_restore_instruction)
                    .setView(backupImportLayout)
                    .setNegativeButton(com.rallavia.gurumail.R.string.cancel,
                            new DialogClickListener2(this, 29))
                    .setOnCancelListener(new CancelHandler2(this, 11))
                    .setPositiveButton(com.rallavia.gurumail.R.string.backup_restore_action,
                            new ActionDialogListener2(this, backupUri, localBackupPassword, 8))
                    .create();
            localBackupDialog.show();
            styleDialog(localBackupDialog);
        } else if (requestCode == 904) {
            // Sfondo personalizzato
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                showCustomizeMenu();
                return;
            }
            Uri imageUri = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                // Si prosegue con l'accesso temporaneo.
            }
            final Bitmap selectedWallpaper;
            try {
                selectedWallpaper = decodeScaledBitmap(imageUri);
            } catch (Exception error) {
                Toast.makeText(this, com.rallavia.gurumail.R.string.wallpaper_save_failed, Toast.LENGTH_LONG).show();
                showCustomizeMenu();
                return;
            }
            SharedPreferences appearance = getSharedPreferences("appearance", MODE_PRIVATE);
            float savedX = appearance.getFloat("wallpaper_focus_x", 0.5F);
            float savedY = appearance.getFloat("wallpaper_focus_y", 0.5F);
            float savedZoom = appearance.getFloat("wallpaper_zoom", 1F);
            ZoomableImageView wallpaperEditor =
                    new ZoomableImageView(this, selectedWallpaper, savedX, savedY, savedZoom);
            LinearLayout wallpaperEditorLayout = f_2.g(this, LinearLayout.VERTICAL);
            wallpaperEditorLayout.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(8));
            TextView instruction = createLabel(13,
                    getString(com.rallavia.gurumail.R.string.wallpaper_position_instruction), false);
            instruction.setTextColor(textColor);
            instruction.setGravity(Gravity.CENTER);
            wallpaperEditorLayout.addView(instruction, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int previewHeight = Math.min(dpToPx(520),
                    Math.max(dpToPx(120), (int) ((screenHeight - dpToPx(250)) * 0.72F)));
            LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
            editorParams.setMargins(0, dpToPx(10), 0, dpToPx(4));
            wallpaperEditorLayout.addView(wallpaperEditor, editorParams);
            final boolean[] positionSaved = {false};
            AlertDialog wallpaperDialog = new ActivityAlertBuilder(this, this)
                    .setTitle(com.rallavia.gurumail.R.string.wallpaper_position)
                    .setView(wallpaperEditorLayout)
                    .setNegativeButton(com.rallavia.gurumail.R.string.cancel, null)
                    .setPositiveButton(com.rallavia.gurumail.R.string.tool_save, new WallpaperSaveListener(
                            this, imageUri, wallpaperEditor, selectedWallpaper, positionSaved, 0))
                    .create();
            wallpaperDialog.setOnDismissListener(new WallpaperDismissListener(this, positionSaved, selectedWallpaper));
            wallpaperDialog.show();
            wallpaperDialog.setCanceledOnTouchOutside(false);
            styleDialog(wallpaperDialog);
        } else if (requestCode == 902) {
            // Allegati scelti per la composizione
            if (resultCode == RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                        Uri uri = data.getClipData().getItemAt(index).getUri();
                        if (!attachmentUris.contains(uri)) {
                            try {
                                getContentResolver().takePersistableUriPermission(uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (SecurityException ignored) {
                                // Permesso persistente non concesso.
                            }
                            attachmentUris.add(uri);
                        }
                    }
                } else if (data.getData() != null) {
                    Uri uri = data.getData();
                    if (!attachmentUris.contains(uri)) {
                        try {
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException ignored) {
                            // Permesso persistente non concesso.
                        }
                        attachmentUris.add(uri);
                    }
                }
                renderAttachments();
            }
        } else if (requestCode == 901) {
            // Salvataggio di un allegato nella posizione scelta
            MailMessage message = currentMessage;
            MailItem attachment = pendingAttachment;
            String folder = lastFolder;
            String preferredRoot = draftKey;
            currentMessage = null;
            pendingAttachment = null;
            lastFolder = null;
            draftKey = null;
            attachmentsPending = false;
            if (resultCode != RESULT_OK || data == null || data.getData() == null || message == null
                    || attachment == null || folder == null || preferredRoot == null || isAttachmentSaving) {
                return;
            }
            isAttachmentSaving = true;
            Uri saveUri = data.getData();
            String attachmentName = attachment.name == null
                    ? getString(com.rallavia.gurumail.R.string.attachment_file) : attachment.name;
            long attachmentSize = attachment.size;
            long estimatedTotal = attachmentSize > 0L
                    && attachmentSize <= Long.MAX_VALUE / 2 ? 2L * attachmentSize : 0L;
            AtomicBoolean cancelled = new AtomicBoolean(false);
            AtomicLong recordedBytes = new AtomicLong(0L);
            AtomicLong lastUpdate = new AtomicLong(0L);
            Handler uiHandler = new Handler(Looper.getMainLooper());
            showDownloadProgress(attachmentName, estimatedTotal, 0L);
            Thread[] holder = new Thread[1];
            AttachmentDownloader saveTask = new AttachmentDownloader(this, recordedBytes,
                    lastUpdate, attachmentSize, cancelled, attachmentName, estimatedTotal, folder, preferredRoot,
                    message, attachment, saveUri, uiHandler);
            Thread saveThread = holder[0] = new Thread(saveTask, "GuruMail-attachment-save");
            uiHandler.postDelayed(new FolderMoveTask(this, cancelled, holder, attachmentName, 2), 90000L);
            saveThread.start();
        }
    }

    @Override
    public final void onBackPressed() { handleBackRequest(); }

    @Override public final void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        loadWallpaper();
        if (localArchiveMode && !accountEmail.isEmpty()) {
            refreshList();
        } else if (!currentStatusText.isEmpty() && !activeAccountKey.isEmpty()) {
            submitMessages(pendingMessages);
        } else {
            if (topBarLayout != null) {
                topBarLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            if (contentLayout != null) {
                contentLayout.requestApplyInsets();
                contentLayout.requestLayout();
            }
            refreshUndoBar();
        }
    }
}
