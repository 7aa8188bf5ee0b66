package com.rallavia.gurumail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.e_2;
import androidx.activity.f_2;
import androidx.fragment.app.q_2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.function.LongConsumer;
import java.util.regex.Pattern;

import mail.ActionClickListener;
import app.ui.ActivityAlertBuilder;
import app.ui.AudioPlayer;
import app.ui.BitmapCache;
import app.ui.ContentTag;
import app.ui.DatePickerListener;
import app.ui.DialogClickListener2;
import mail.EngineThreadFactory;
import app.ui.FilterContext;
import app.ui.IconView;
import app.ui.MailActionClickListener;
import app.ui.MailAppUtils;
import app.ui.MailFilter;
import mail.MailMessage;
import app.ui.MailStore;
import app.ui.MessageLoadTask2;
import app.ui.ObjectFactory;
import app.ui.ReplyDialogClickListener;
import org.json.JSONObject;
import util.SizedBuffer;

public class MainActivity extends q_2 {
    public static final ExecutorService backgroundExecutor3=Executors.newSingleThreadExecutor(new EngineThreadFactory(1));
    public static final String[] languageCodes={"auto","it","en","fr","de","es","pt"};
    public static final Pattern stylePattern=Pattern.compile("(?is)\\bstyle\\s*=\\s*([\\\"'])(.*?)\\1");
    public boolean dialogShowing;
    public AlertDialog currentDialog;
    public FrameLayout bottomContainer;
    public int accentColor2;
    public int textColor;
    public int contentPaddingLeft;
    public int baseCount;
    public int accentColor;
    public AudioPlayer mailboxStore;
    public MailStore accountStore;
    public boolean darkTheme;
    public AudioFocusRequest audioFocusRequest;
    public LinearLayout bottomBar;
    public String draftId;
    public LinearLayout actionBarLayout;
    public String avatarKey;
    public Bitmap avatarBitmap;
    public LinearLayout contentLayout;
    public CheckBox selectAllBox;
    public LinearLayout headerLayout;
    public EditText searchInput;
    public ProgressDialog busyDialog;
    public ContentTag threadState;
    public int secondaryTextColor=-9733996;
    public int buttonColor3=-1050628;
    public String currentAccount2="";
    public String accountEmail="";
    public String accountName="";
    public String activeAccountKey="";
    public String currentFolder2="INBOX";
    public List messageList=new ArrayList<>();
    public final ConcurrentHashMap messageCache=new ConcurrentHashMap<>();
    public List pendingMessages=new ArrayList<>();
    public final ArrayList pendingItems=new ArrayList<>();
    public final IdentityHashMap messageAccounts=new IdentityHashMap<>();
    public boolean multiAccountMode=false;
    public String multiInboxKey="MULTI_INBOX";
    public String currentAccount3="";
    public String lastQuery="";
    public final Set selectedMessages=Collections.newSetFromMap(new IdentityHashMap<>());
    public boolean selectionMode=false;
    public boolean loadingMore=false;
    public final ExecutorService ioExecutor=Executors.newSingleThreadExecutor();
    public final BitmapCache bitmapCache=new BitmapCache(8388608,0);
    public final Semaphore downloadPermits=new Semaphore(2);
    public final ConcurrentHashMap pendingLoads=new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView inFlightKeys=ConcurrentHashMap.newKeySet();
    public String searchQuery="";
    public int pageSize=40;
    public int excessCount=0;
    public String authorFilter="";
    public String accountFilter="";
    public long filterSinceTime=0L;
    public long deadline=Long.MAX_VALUE;
    public boolean filterUnread=false;
    public boolean filterStarred=false;
    public boolean accountChooserShown=false;
    public final ArrayList attachmentUris2=new ArrayList<>();
    public boolean restoring=false;
    public final e_2 backPressedCallback2=new e_2(this,19);
    public final SizedBuffer recentItems=new SizedBuffer(10);
    public boolean needsRefresh=false;
    public int fontPercent=100;
    public final ConcurrentHashMap.KeySetView activeKeys=ConcurrentHashMap.newKeySet();

    public final void renderAttachments(){
        saveDraft();if(actionBarLayout==null)return;actionBarLayout.removeAllViews();
        for(Object item:new ArrayList<>(attachmentUris2)){
            Uri uri=(Uri)item;
            String nameText=queryDisplayName(uri);String type=getContentResolver().getType(uri);long size=getAttachmentSize(uri);
            int fill=buttonColor3;LinearLayout row=new LinearLayout(this);row.setGravity(Gravity.CENTER_VERTICAL);row.setPadding(dpToPx(9),dpToPx(7),dpToPx(6),dpToPx(7));
            row.setBackground(createRoundedBackground(fill,14));FrameLayout iconHolder=new FrameLayout(this);iconHolder.setBackground(createRoundedBackground(mimeCategory(type),10));
            IconView icon=new IconView(this,type!=null&&type.toLowerCase(Locale.ROOT).startsWith("image/")?"image":"draft",contrastingTextColor(mimeCategory(type)));iconHolder.addView(icon,new FrameLayout.LayoutParams(dpToPx(24),dpToPx(24),Gravity.CENTER));row.addView(iconHolder,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));
            LinearLayout details=new LinearLayout(this);details.setOrientation(LinearLayout.VERTICAL);details.setGravity(Gravity.CENTER_VERTICAL);details.setPadding(dpToPx(9),0,dpToPx(4),0);
            TextView filename=createLabel(13,nameText,true);filename.setSingleLine(true);filename.setEllipsize(TextUtils.TruncateAt.END);filename.setTextColor(textColor);filename.setPadding(0,0,0,dpToPx(2));
            TextView meta=createLabel(10,(type==null||type.isEmpty()?"FILE":type.substring(0,type.indexOf(';')<0?type.length():type.indexOf(';')).toUpperCase(Locale.ROOT))+(size>0?" · "+getString(R.string.attachment_size_kb,Math.max(1L,(size+1023L)/1024L)):""),false);
            meta.setSingleLine(true);meta.setEllipsize(TextUtils.TruncateAt.END);meta.setTextColor(secondaryTextColor);meta.setPadding(0,0,0,0);details.addView(filename);
            details.addView(meta);row.addView(details,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
            TextView remove=createLabel(22,"×",true);remove.setGravity(Gravity.CENTER);remove.setTextColor(textColor);remove.setPadding(0,0,0,0);remove.setContentDescription(getString(R.string.attachment_remove_named,nameText));
            row.addView(remove,new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));remove.setOnClickListener(new MailActionClickListener(this,2,uri));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,dpToPx(3),0,dpToPx(3));actionBarLayout.addView(row,lp);
        }
    }
    public final void updateContentPadding(){if(bottomContainer==null)return;boolean visible=bottomBar!=null;bottomContainer.setBackgroundColor(buttonColor3);bottomContainer.setPadding(visible?contentPaddingLeft:0,0,visible?baseCount:0,visible?accentColor2:0);if(contentLayout!=null)contentLayout.setPadding(contentLayout.getPaddingLeft(),contentLayout.getPaddingTop(),contentLayout.getPaddingRight(),visible?0:accentColor2);}
    public final void showDatePicker(LongConsumer listener){Calendar calendar=Calendar.getInstance();calendar.add(Calendar.HOUR_OF_DAY,1);new DatePickerDialog(this,new DatePickerListener(this,calendar,listener),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();}
    public final void handleMailtoIntent(Intent intent){
        if(intent==null||!Intent.ACTION_SENDTO.equals(intent.getAction())||intent.getData()==null||!"mailto".equalsIgnoreCase(intent.getData().getScheme()))return;Uri data=intent.getData();intent.setAction(null);
        if(accountEmail.isEmpty()){Toast.makeText(this,getString(R.string.select_account_to_send),Toast.LENGTH_LONG).show();return;}
        try{MailTo parsed=MailTo.parse(data.toString());openComposer(parsed.getTo(),parsed.getSubject()==null?"":parsed.getSubject(),null,parsed.getBody()==null?"":parsed.getBody(),false,false);}
        catch(Exception ignored){Toast.makeText(this,R.string.no_email_app,Toast.LENGTH_LONG).show();}
    }
    public final void showPendingJobs(){
        ArrayList ids=new ArrayList<>();if(isMultiFolder())for(Object account:accountStore.listUnifiedAccounts())ids.addAll(accountStore.findJobIdsForAccount((String)account));else ids.addAll(accountStore.findJobIdsForAccount(accountEmail));
        ArrayList labels=new ArrayList<>();
        for(Object id:ids){
            JSONObject job=accountStore.loadJob((String)id);String state=job.optString("state");String icon="send".equals(job.optString("kind"))?"📤 ":"⏰ ";
            labels.add(icon+job.optString("subject")+" · "+DateFormat.getDateTimeInstance().format(new Date(job.optLong("when")))+" · "+getString("restored".equals(state)?R.string.tool_restored_job:"uncertain".equals(state)?R.string.tool_send_uncertain:R.string.tool_waiting));
        }
        if(ids.isEmpty()){Toast.makeText(this,R.string.tool_no_pending,Toast.LENGTH_SHORT).show();return;}
        f_2.f(this,this,R.string.tool_pending).setItems((CharSequence[])labels.toArray(new CharSequence[0]),new ActionClickListener(this,ids,0)).setNegativeButton(R.string.close,null).show();
    }
    public final void showError(Exception error){f_2.f(this,this,R.string.operation_failed).setMessage(error.getClass().getSimpleName()+": "+error.getMessage()).setPositiveButton(android.R.string.ok,null).show();}

    public final boolean handleNotificationIntent(Intent intent){
        if(intent==null||(!"com.rallavia.gurumail.NOTIFICATION_OPEN".equals(intent.getAction())&&!"com.rallavia.gurumail.NOTIFICATION_REPLY".equals(intent.getAction())))return false;
        String action=intent.getAction();String key=intent.getStringExtra("notification_key");intent.setAction(null);
        FilterContext reference=key==null?null:MailAppUtils.loadMailNotification(this,key);
        String[] account=reference==null?null:accountStore.loadAccount(reference.account);
        if(account==null)return false;
        accountEmail=account[0];accountName=account[1];accountStore.setActiveAccount(accountEmail);multiAccountMode=false;
        currentFolder2=reference.message.folder;activeAccountKey=reference.message.fromAddress;selectionMode=false;selectedMessages.clear();
        searchQuery="";reference.message.preview="";
        String cacheKey=makeCacheKey(accountEmail,currentFolder2);
        List cachedMessages=(List)messageCache.get(cacheKey);if(cachedMessages==null)cachedMessages=accountStore.listMessages(accountEmail,currentFolder2);
        messageList=cachedMessages==null?new ArrayList<>():new ArrayList<>(cachedMessages);
        messageList.removeIf(new MailFilter(reference,3));
        messageList.add(reference.message);needsRefresh=true;
        checkNotificationPermission();
        if("com.rallavia.gurumail.NOTIFICATION_REPLY".equals(action)){String message=reference.account;markOpenedRead(Collections.singletonList(reference.message),message);
            String subject=reference.message.subject;if(!subject.regionMatches(true,0,"Re:",0,3))subject="Re: "+subject;
            checkSavedDraft(reference.message.fromAddress,subject,reference.message.messageId);
            return true;
        }
        renderList(new ArrayList<>(Collections.singletonList(reference.message)));
        return true;
    }
    public final void loadMessages(String filter){
        if(threadState!=null)threadState.invalidated=true;boolean unified=threadState!=null?threadState.folder.startsWith("MULTI_"):isMultiFolder();
        String folder=threadState==null?(unified?toFolderName(multiInboxKey):currentFolder2):(unified?toFolderName(threadState.folder):threadState.folder);
        List source=threadState!=null?threadState.messages:messageList;ArrayList selected=new ArrayList<>();Map owners=(threadState!=null?threadState.messageAccounts:messageAccounts);
        for(Object item:source){MailMessage message=(MailMessage)item;if(!unified||filter.equalsIgnoreCase((String)owners.get(message)))selected.add(message);}
        ArrayList unsynced=pendingMessages!=null?new ArrayList<>(pendingMessages):null;String activeKey=activeAccountKey;
        MailStore store=accountStore;backgroundExecutor3.execute(new MessageLoadTask2(store,filter,folder,selected,unsynced,activeKey));
        messageCache.clear();
    }
    public final void showAiResult(MailMessage message,int action,String recipient,String body){
        TextView text=createLabel(16,recipient,false);text.setTextIsSelectable(true);text.setPadding(dpToPx(18),dpToPx(12),dpToPx(18),dpToPx(12));applyLinkStyle(text);ScrollView scroll=new ScrollView(this);scroll.addView(text);
        AlertDialog.Builder dialog=new ActivityAlertBuilder(this,this).setTitle(getString(action==2?R.string.gemini_summary:R.string.gemini_reply)+" · "+message.subject).setView(scroll).setNegativeButton(R.string.close,null).setNeutralButton(R.string.gemini_copy,new DialogClickListener2(this,recipient,4));
        if(action==3)dialog.setPositiveButton(R.string.gemini_use_reply,new ReplyDialogClickListener(this,body,message,recipient));
        dialog.show();
    }
    public final LinkedHashMap groupFilteredMessages(){
        LinkedHashMap threads=new LinkedHashMap<>();String query=searchQuery.toLowerCase(Locale.ROOT);
        for(Object object:messageList){
            MailMessage message=(MailMessage)object;String owner=isMultiFolder()?(String)messageAccounts.get(message):accountEmail;if(owner==null||message.fromAddress.isEmpty()||message.fromAddress.equalsIgnoreCase(owner))continue;
            // A message with a pending snooze job for the same uid and folder stays hidden
            long now=System.currentTimeMillis();boolean snoozed=false;for(Object id:accountStore.findJobIdsForAccount(owner)){JSONObject job=accountStore.loadJob((String)id);if("snooze".equals(job.optString("kind"))&&job.optLong("when",0L)>now&&job.optLong("uid",-1L)==message.uid&&job.optLong("uidValidity",-1L)==message.uidValidity&&job.optString("folder").equalsIgnoreCase(message.serverFolder)){snoozed=true;break;}}
            if(snoozed||activeKeys.contains(buildCacheKey(owner,message))||accountStore.prefs.getBoolean(MailStore.blockedSenderKey(owner,message.fromAddress),false)||(accountChooserShown&&!accountStore.prefs.getBoolean(MailStore.importantMessageKey(owner,message),false))||(("UNREAD".equals(currentFolder2)||"MULTI_UNREAD".equals(currentFolder2))&&!message.unread))continue;
            String author=message.fromName;String address=message.fromAddress;String subject=message.subject;String preview=message.preview;String stamp=message.dateStamp;boolean unread=message.unread;boolean starred=message.starred;
            String nameFilter=authorFilter;String ownerFilter=accountFilter;long since=filterSinceTime;long until=deadline;
            if((!filterUnread||unread)&&(!filterStarred||starred)&&MailAppUtils.toLowerOrEmpty(author+" "+address).contains(MailAppUtils.toLowerOrEmpty(nameFilter))&&MailAppUtils.toLowerOrEmpty(owner).contains(MailAppUtils.toLowerOrEmpty(ownerFilter))&&MailAppUtils.toLowerOrEmpty(author+" "+address+" "+subject+" "+preview).contains(MailAppUtils.toLowerOrEmpty(query))){
                if(since!=0L||until!=Long.MAX_VALUE){try{long value=Long.parseLong(stamp);if(value<since||value>=until)continue;}catch(Exception ignored){continue;}}
                String threadKey=buildThreadKey(owner,message,isMultiFolder());((List)threads.computeIfAbsent(threadKey,new ObjectFactory(17))).add(message);
            }
        }
        excessCount=Math.max(0,threads.size()-pageSize);if(excessCount==0)return threads;LinkedHashMap limited=new LinkedHashMap<>();for(Object item:threads.entrySet()){if(limited.size()>=pageSize)break;Map.Entry entry=(Map.Entry)item;limited.put((String)entry.getKey(),(List)entry.getValue());}return limited;
    }
}
