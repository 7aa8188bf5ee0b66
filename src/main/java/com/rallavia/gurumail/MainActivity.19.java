package com.rallavia.gurumail;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.FragmentActivity;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.RefreshTracker;
import app.ui.AccountActionsListener;
import app.ui.ActivityAction;
import app.ui.ActivityAlertBuilder;
import app.ui.AuthErrorDisplay;
import app.ui.BitmapCache;
import app.ui.DialogButtonListener;
import app.ui.DialogCancelListener;
import app.ui.DialogDismissListener;
import app.ui.DialogShowHandler;
import app.ui.HttpStatusException;
import app.ui.IconView;
import app.ui.ImageLoadTask;
import app.ui.MailAppUtils;
import app.ui.MailClickAction;
import app.ui.MailItem;
import app.ui.MailMessage;
import app.ui.MailStore;
import app.ui.MessageListView;
import app.ui.MultiChoiceListener;
import app.ui.RefreshCancelClickListener;
import app.ui.RefreshCancelListener;
import app.ui.TranslationLanguageConsumer;
import app.ui.TranslationLoadTask;
import app.ui.TranslationState;
import app.ui.ViewActionListener;

public class MainActivity extends FragmentActivity {
    public int bgColorSelected;
    public int bgColorNormal;
    public int cardColor;
    public int savedScrollY;
    public ProgressDialog loadingDialog;
    public AlertDialog activeDialog;
    public int textColor;
    public AudioFocusRequest audioFocusRequest;
    public MessageListView messageListView;
    public int dividerColor;
    public int strokeColor;
    public LinearLayout actionBarLayout;
    public boolean hasStroke;
    public boolean bottomPaddingApplied;
    public MailStore accountStore;
    public boolean darkMode;
    public LinearLayout footerLayout;
    public String statusText;
    public Button actionButton;
    public String currentQuery;
    public int scrollPosition;
    public LinearLayout sidebarLayout;
    public int listOffset;
    public LinearLayout contentLayout;
    public CheckBox selectAllBox;
    public ProgressDialog busyDialog;
    public boolean animateRefresh;
    public List savedMessages;
    public ImageButton menuButton;
    public ObjectAnimator refreshAnimator;
    public int strokeWidth = 2;
    public int primaryColor = -15260086;
    public int secondaryTextColor = -9733996;
    public int accentColor = -9029393;
    public int highlightColor = -262657;
    public int surfaceColor = -1050628;
    public int hintColor = -9733996;
    public String accountEmail = "";
    public String accountName = "";
    public boolean initialized = false;
    public String currentFolder = "INBOX";
    public List messageList = new ArrayList<>();
    public float splitRatio = 0.5F;
    public final ArrayList pendingItems = new ArrayList<>();
    public final IdentityHashMap messageAccounts = new IdentityHashMap<>();
    public String lastSearch = "";
    public boolean multiAccountMode = false;
    public String multiInboxKey = "MULTI_INBOX";
    public String savedAccountEmail = "";
    public String savedAccountName = "";
    public String savedFolder = "INBOX";
    public boolean searchActive = false;
    public boolean selectionMode = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final BitmapCache imageCache = new BitmapCache(6 * 1024 * 1024, 1);
    public final ConcurrentHashMap inFlightRequests = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView loadingKeys = ConcurrentHashMap.newKeySet();
    public String statusMessage = "";
    public boolean refreshing = false;
    public boolean backgroundRefreshEnabled = false;
    public boolean paused = false;
    public int batchSize = 8;
    public long lastRefreshTime = 0L;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final e_2 refreshTask = new e_2(this, 19);
    public final RefreshTracker refreshTracker = new RefreshTracker(10);
    public boolean detailOpen = false;
    public final HashSet expandedIds = new HashSet<>();

    public final void showGeminiError(Exception error) {
        int message = R.string.gemini_failed;
        if (error instanceof HttpStatusException) {
            int status = ((HttpStatusException) error).statusCode;
            if (status == 401 || status == 403) {
                message = R.string.gemini_auth_failed;
            } else if (status == 404) {
                message = R.string.gemini_model_failed;
            } else if (status == 429) {
                message = R.string.gemini_quota;
            }
        } else if (error instanceof SocketTimeoutException) {
            message = R.string.gemini_timeout;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final void openFolder(String folder) {
        boolean multi=isMultiFolder() || multiAccountMode;
        if ("INBOX".equals(folder) && accountStore.listAccountAddresses().size()>1) {
            if (accountStore.listUnifiedAccounts().isEmpty()) { showUnifiedSelectionDialog(new ActivityAction(this,18)); return; }
            if (multi) switchMailbox("MULTI_INBOX",true); else openMultiFolder(folder); return;
        }
        if (multi) switchMailbox("MULTI_".concat(folder),true); else switchFolder(folder);
    }
    public final void openMultiFolder(String folder){
        cancelLoading(); savedAccountEmail=accountEmail; savedAccountName=accountName; savedFolder=currentFolder;
        savedMessages=messageList; multiAccountMode=true; currentFolder=multiInboxKey="MULTI_"+folder; reloadMessages();
    }
    public final void renderAttachments(final LinearLayout attachmentsLayout, final MailMessage message){

        if(attachmentsLayout==null)return;

        attachmentsLayout.removeAllViews();

        ArrayList<MailItem> attachments=attachmentsWithoutSignatures(message);

        for(final MailItem attachment:attachments){

            int background=colorForMime(attachment==null?null:attachment.mimeType);
            int rowBackground=blendColors(message.selected?bgColorSelected:bgColorNormal,highlightColor,.52f);

            final LinearLayout attachmentRow=new LinearLayout(this);

            attachmentRow.setOrientation(LinearLayout.HORIZONTAL);
            attachmentRow.setGravity(Gravity.CENTER_VERTICAL);
            attachmentRow.setPadding(dpToPx(8),dpToPx(8),dpToPx(6),dpToPx(8));

            GradientDrawable rowDrawable=createRoundedBackground(rowBackground,14);

            if(hasStroke){
                rowDrawable.setStroke(dpToPx(strokeWidth),strokeColor);
            }

            attachmentRow.setBackground(rowDrawable);
            attachmentRow.setFocusable(true);
            attachmentRow.setClickable(true);

            String name=attachment.mimeType==null?"":attachment.mimeType.toLowerCase(Locale.ROOT);

            String label;

            if(isImageAttachment(attachment)){

                String extension;

                if(name.startsWith("image/")){

                    extension=name.substring(6);

                }else{

                    String fileName=attachment.fileName;

                    extension=fileName==null?
                            "":
                            fileName.lastIndexOf('.')>=0&&fileName.lastIndexOf('.')<fileName.length()-1?
                            fileName.substring(fileName.lastIndexOf('.')+1):
                            "";
                }

                label="IMG · "+extension.toUpperCase(Locale.ROOT);

            }else if(name.equals("application/pdf")){

                label="PDF";

            }else if(name.startsWith("text/")){

                label="TXT";

            }else{

                String fileName=attachment.fileName==null?"":attachment.fileName;

                int dotIndex=fileName.lastIndexOf('.');

                label=dotIndex>=0&&dotIndex<fileName.length()-1?
                        fileName.substring(dotIndex+1).toUpperCase(Locale.ROOT):
                        "FILE";
            }

            String iconType=label.startsWith("IMG")?"image":"draft";

            final FrameLayout labelBox=new FrameLayout(this);

            labelBox.setBackground(createRoundedBackground(background,10));

            IconView attachmentIcon=new IconView(this,iconType,contrastingTextColor(background));

            FrameLayout.LayoutParams iconParams=new FrameLayout.LayoutParams(dpToPx(26),dpToPx(26));

            iconParams.gravity=Gravity.CENTER;

            labelBox.addView(attachmentIcon,iconParams);

            attachmentRow.addView(labelBox,new LinearLayout.LayoutParams(dpToPx(56),dpToPx(52)));

            // Images up to 2 MiB get a thumbnail, cached by account, message and part.
            if(isImageAttachment(attachment)&&attachment.size<=2097152L){

                String ownerAccount=(multiAccountMode||isMultiFolder())?
                        (String)messageAccounts.get(message):
                        null;

                if(ownerAccount==null){
                    ownerAccount=accountEmail;
                }

                String[] values=accountStore==null?
                        null:
                        accountStore.loadAccount(ownerAccount);

                if(values==null&&ownerAccount.equalsIgnoreCase(accountEmail)){

                    values=new String[]{accountEmail,accountName};
                }

                if(values!=null){

                    final String account=values[0];

                    String ownerName=values[1];

                    String key=(account.toLowerCase(Locale.ROOT))+"|"+
                            message.folderId+"|"+
                            message.messageId+"|"+
                            message.mailboxId+"|"+
                            (attachment.contentId==null?
                                    attachment.partId:
                                    attachment.contentId);

                    labelBox.setTag(key);

                    Bitmap cached=(Bitmap)imageCache.get(key);

                    ImageView preview=new ImageView(this);

                    preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    preview.setBackground(createRoundedBackground(0xffe5eaf0,10));
                    preview.setClipToOutline(true);

                    labelBox.addView(preview,new FrameLayout.LayoutParams(-1,-1));

                    if(cached!=null){

                        preview.setImageBitmap(cached);
                        attachmentIcon.setVisibility(View.GONE);

                    }else{

                        labelBox.post(new ImageLoadTask(this,labelBox,key,account,ownerName,
                                        message, attachment,
                                        preview,attachmentIcon));
                    }
                }
            }

            final LinearLayout textBox=new LinearLayout(this);

            textBox.setOrientation(LinearLayout.VERTICAL);
            textBox.setGravity(Gravity.CENTER_VERTICAL);
            textBox.setPadding(dpToPx(10),0,dpToPx(4),0);

            String fileName=attachment.fileName==null?
                    getString(R.string.attachment_file):
                    attachment.fileName;

            TextView title=createLabel(13,fileName,true);

            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(contrastingTextColor(rowBackground));
            title.setPadding(0,0,0,dpToPx(2));

            long kb=Math.max(1L,(attachment.size+1023L)/1024L);

            String size=attachment.size>0L?
                    getString(R.string.attachment_size_kb,kb):
                    "";

            TextView meta=createLabel(11,size.isEmpty()?label:label+" · "+size,false);

            meta.setSingleLine(true);
            meta.setEllipsize(TextUtils.TruncateAt.END);
            meta.setTextColor(secondaryTextColor);
            meta.setPadding(0,0,0,0);

            textBox.addView(title);
            textBox.addView(meta);

            attachmentRow.addView(textBox,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));

            TextView download=createLabel(20,"↓",true);

            download.setGravity(Gravity.CENTER);
            download.setTextColor(contrastingTextColor(rowBackground));
            download.setContentDescription(getString(R.string.download_attachment_named,
                    attachment.fileName==null?
                            getString(R.string.attachment_file):
                            attachment.fileName));
            download.setPadding(0,0,0,0);

            attachmentRow.addView(download,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(44)));

            download.setOnClickListener(new MailClickAction(this, message, attachment));

            attachmentRow.setContentDescription(getString(isViewableAttachment(attachment)?
                            R.string.attachment_open_named:
                            R.string.download_attachment_named,
                    attachment.fileName==null?
                            getString(R.string.attachment_file):
                            attachment.fileName));

            attachmentRow.setOnClickListener(new MailClickAction(this, attachment, message));

            LinearLayout.LayoutParams rowParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rowParams.setMargins(0,dpToPx(3),0,dpToPx(3));

            attachmentsLayout.addView(attachmentRow,rowParams);
        }
    }

    public final void updateScrollToTopVisibility(){
        if(actionBarLayout==null||messageListView==null)return;
        int threshold=Math.max(dpToPx(320),messageListView.getHeight()*2);
        int visibility=bottomPaddingApplied&&messageListView.getScrollY()>=threshold?
                View.VISIBLE:
                View.GONE;
        if(actionBarLayout.getVisibility()!=visibility)actionBarLayout.setVisibility(visibility);
    }
    public final void showSignatureAccountDialog(){
        ArrayList<String>accounts=accountStore.listAccountAddresses();
        if(accounts.isEmpty())return;
        boolean[] checked=new boolean[accounts.size()]; ArrayList<String> selected=new ArrayList<>();
        for(int i=0;i<accounts.size();i++)if(checked[i]=accounts.get(i).equalsIgnoreCase(accountEmail))selected.add(accounts.get(i));
        AlertDialog dialog=f_2.f(this,this,R.string.signature_choose_accounts)
                .setMultiChoiceItems(accounts.toArray(new String[0]),checked,new MultiChoiceListener(accounts,selected,0))
                .setNegativeButton(R.string.back,new DialogButtonListener(this,23))
                .setPositiveButton(R.string.signature_edit,new AccountActionsListener(this,selected,5))
                .setOnCancelListener(new DialogCancelListener(this,10)).create();
        dialog.show(); dialog.setCanceledOnTouchOutside(false); styleDialog(dialog);
    }
    public final void showGeminiSettingsDialog(){
        LinearLayout root=f_2.g(this,LinearLayout.VERTICAL); root.setPadding(dpToPx(18),dpToPx(8),dpToPx(18),dpToPx(8));
        root.addView(createLabel(14,getString(R.string.gemini_settings_info),false));
        CheckBox enabled=new CheckBox(this); enabled.setText(R.string.gemini_enable); enabled.setTextColor(textColor);
        enabled.setChecked(getSharedPreferences("appearance",0).getBoolean("gemini_enabled",false)); root.addView(enabled);
        root.addView(createLabel(13,getString(R.string.gemini_key),true)); EditText key=addPasswordField(getString(R.string.gemini_key),root);
        key.setText(accountStore.getGeminiApiKey()); key.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        root.addView(createLabel(13,getString(R.string.gemini_text_model),true)); EditText text=createField(getString(R.string.gemini_text_model));
        text.setText(getSharedPreferences("appearance",0).getString("gemini_text_model","gemini-3.8-flash")); root.addView(text);
        root.addView(createLabel(13,getString(R.string.gemini_speech_model),true)); EditText speech=createField(getString(R.string.gemini_speech_model));
        speech.setText(getSharedPreferences("appearance",0).getString("gemini_speech_model","gemini-3.8-flash-lite-tts")); root.addView(speech);
        root.addView(createPrimaryButton(getString(R.string.gemini_get_key),new ActivityAction(this,17)));
        ScrollView scroll=new ScrollView(this); scroll.addView(root);
        AlertDialog dialog=new ActivityAlertBuilder(this,this).setTitle(R.string.gemini_settings).setView(scroll)
                .setNegativeButton(R.string.cancel,null).setNeutralButton(R.string.gemini_remove,null).setPositiveButton(R.string.gemini_save,null).create();
        dialog.setOnShowListener(new DialogShowHandler(this,dialog,key,text,speech,enabled));
        dialog.show(); styleDialog(dialog);
    }
    public final void showHelpDialog(int message){
        LinearLayout header=new LinearLayout(this); header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(dpToPx(20),dpToPx(8),dpToPx(8),dpToPx(4));
        TextView title=createLabel(18,getString(R.string.help_title),true); title.setTextColor(primaryColor); title.setPadding(0,0,dpToPx(8),0);
        header.addView(title,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        final AlertDialog[] ref={null}; TextView close=createActionChip("×",R.string.help_close,new DialogDismissListener(ref,1)); close.setTextSize(25); close.setTextColor(primaryColor);
        header.addView(close,new LinearLayout.LayoutParams(dpToPx(42),dpToPx(42))); AlertDialog dialog=new ActivityAlertBuilder(this,this).setCustomTitle(header).setMessage(message).create(); ref[0]=dialog; dialog.show();
    }
    public final void updateRefreshIndicator(){
        String mailbox=getCurrentMailboxKey(); boolean active=false;
        if(backgroundRefreshEnabled&&accountStore!=null){synchronized(refreshTracker){active=((HashSet)refreshTracker.runningKeys).contains(mailbox)||((HashMap)refreshTracker.queuedKeys).containsKey(mailbox);}}
        if(menuButton!=null){menuButton.setEnabled(!refreshTracker.isRunning(mailbox));menuButton.setContentDescription(getString(active?R.string.mail_refresh_running:R.string.refresh));
            if(active&&animateRefresh&&refreshAnimator==null){refreshAnimator=ObjectAnimator.ofFloat(menuButton,"rotation",0f,360f);refreshAnimator.setDuration(900L);refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);refreshAnimator.setInterpolator(new LinearInterpolator());refreshAnimator.start();}else if(!active||!animateRefresh)stopRotation();}
        if(backgroundRefreshEnabled&&accountStore!=null&&refreshTracker.isRunning(mailbox)&&!refreshTracker.isStopping(mailbox)) {
            if(busyDialog==null||!busyDialog.isShowing()){
                ProgressDialog dialog=new ProgressDialog(this);dialog.setTitle("GuruMail");
                dialog.setMessage(getString(R.string.mail_refresh_running));
                dialog.setIndeterminate(true);dialog.setCancelable(true);dialog.setCanceledOnTouchOutside(true);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),new RefreshCancelClickListener(this,mailbox,0));
                dialog.setOnCancelListener(new RefreshCancelListener(this,mailbox,0));
                dialog.show(); busyDialog=dialog;}
        }else if(busyDialog!=null){busyDialog.dismiss();busyDialog=null;}
    }
    public final void translateMessage(final MailMessage message,final TextView subject,final TextView body,final int index,final boolean allowDownload){
        String text=message.bodyText;
        if(text!=null&&!text.isEmpty()){
            List<String> downloaded=MailAppUtils.loadTranslationTargets(getSharedPreferences("appearance",0),false);
            String language=downloaded.size()==1?downloaded.get(0):null;
            if(allowDownload||language==null)showTranslationLanguageDialog(new TranslationLanguageConsumer(index,subject,body,this,message),false,false,!allowDownload);
            else translateMessageTo(message,subject,body,index,language);
            return;
        }
        final TranslationState state=getTranslationState(message); if(state.loading)return; state.loading=true; updateTranslationView(state);
        final String account=accountEmail; final String accountLabel=accountName; new Thread(new TranslationLoadTask(this,account,accountLabel,message,state,allowDownload),"GuruMail-translation-load").start();
    }
    public final void handleLoginError(Exception e){
        getSharedPreferences("oauth_login",MODE_PRIVATE).edit()
                .clear().apply();
        runOnUiThread(new AuthErrorDisplay(this,e,0));
    }
    public final EditText addPasswordField(String hint,LinearLayout parent){
        EditText field=createField(hint); field.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout row=new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(createRoundedBackground(highlightColor,14));
        field.setBackgroundColor(Color.TRANSPARENT);
        row.addView(field,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        ImageButton eye=new ImageButton(this);
        eye.setBackgroundColor(Color.TRANSPARENT);
        eye.setColorFilter(textColor);
        eye.setImageResource(R.drawable.password_eye);
        eye.setContentDescription(getString(R.string.show_password));
        eye.setOnClickListener(new ViewActionListener(this,field,eye,0));
        row.addView(eye,new LinearLayout.LayoutParams(dpToPx(48),dpToPx(48)));
        parent.addView(row);
        return field;
    }
}
