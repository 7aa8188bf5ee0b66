/*
 * Runs one of five mail steps selected by mode, reinterpreting the generic fields per mode. Mode 0
 * loads one message for a chat holder, mode 1 finishes a successful send, modes 2 and 3 push seen
 * or unseen flags for a list of messages, and the default branch (mode 4) undoes a failed flag
 * change. Failures in modes 0, 2 and 3 are passed to runOnUiThread; mode 2 posts a mode 4 instance
 * of this class for that.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public final class SendMailTask2
implements Runnable
{
public final int mode;
public final MainActivity activity;
public final String recipient;
public final Object body;
public final Object recipients;
public final Object extraInfo;
public final boolean sendToSelf;
public SendMailTask2(MainActivity activity, String string2, String string3, List list, boolean bl, Object object, int n2)
{
mode=n2;
this.activity=activity;
this.recipient=string2;
this.body=string3;
this.recipients=list;
this.sendToSelf=bl;
this.extraInfo=object;}
public SendMailTask2(MainActivity activity, String string2, String string3, MailMessage message, ChatViewHolder chatViewHolder, boolean bl)
{
mode=0;
this.activity=activity;
this.recipient=string2;
this.body=string3;
this.recipients=message;
this.sendToSelf=bl;
this.extraInfo=chatViewHolder;}
public SendMailTask2(MainActivity mainActivity, List list, String string2, IdentityHashMap map, boolean bl2, Exception exception)
{
mode=4;
this.activity=mainActivity;
this.body=list;
this.recipient=string2;
this.recipients=map;
this.sendToSelf=bl2;
this.extraInfo=exception;}
public SendMailTask2(MainActivity activity, String string2, boolean bl, String string3, String string4, String string5)
{
mode=1;
this.activity=activity;
this.recipient=string2;
this.sendToSelf=bl;
this.body=string3;
this.recipients=string4;
this.extraInfo=string5;}
@Override
public final void run()
{
// extraInfo and recipients are read once here and cast differently in each branch.
Object object=this.extraInfo;
Object object2=this.recipients;
switch (mode) {
case 0: {
MailMessage message=(MailMessage)object2;
ChatViewHolder holder=(ChatViewHolder)object;
try {
AttachmentWriter.loadMessages(this.recipient, (String)this.body, Collections.singletonList(message), this.activity.accountStore, new MailSendTask(this.activity, holder, message, this.sendToSelf), false, new NoopCallback());
} catch (Exception exception) {
this.activity.runOnUiThread(new androidx.emoji2.text.l_2(this.activity, holder, exception, 7));
}
return;
}
case 1: {
String string2=(String)this.body;
String subject=(String)object2;
String text=(String)object;
// The pending-send state and saved draft are cleared first, so the mailbox list redrawn next
// reflects the deletion.
this.activity.pendingSend=false;
this.activity.accountStore.deleteDraft(this.activity.detailsKey);
this.activity.renderMailboxList();
// Keep the last recipients per account, most recent first
String historyKey="recipients_" + this.activity.accountEmail.toLowerCase(Locale.ROOT);
SharedPreferences sharedPreferences=this.activity.getSharedPreferences("recipient_history", 0);
try {
JSONArray history=new JSONArray(sharedPreferences.getString(historyKey, "[]"));
JSONArray updated=new JSONArray();
updated.put(this.recipient);
// The new recipient goes first, then older entries minus case-insensitive duplicates, capped at
// 100; e.g. history [b, a] with recipient A becomes [A, b].
for (int n2=0; n2 < history.length()&&updated.length() < 100; n2++) {
String entry=history.optString(n2);
if (!entry.equalsIgnoreCase(this.recipient)) {
updated.put(entry);
}
}
sharedPreferences.edit().putString(historyKey, updated.toString()).apply();
} catch (Exception exception) {}
Toast.makeText(this.activity, "Messaggio accettato dal server. Controlla Inviate; eventuali problemi di consegna arrivano via email.", Toast.LENGTH_LONG).show();
if (this.sendToSelf) {
this.activity.activeAccountKey=string2;
// When the send went to the active account key itself, a local outgoing copy is prepended; its
// date is the current epoch milliseconds padded to 13 digits.
if (this.recipient.equalsIgnoreCase(string2)) {
MailMessage message=new MailMessage();
message.account=this.activity.accountEmail;
message.address=this.recipient;
message.from=this.recipient;
message.subject=subject;
message.body=text;
message.date=String.format(Locale.ROOT, "%013d", Long.valueOf(System.currentTimeMillis()));
message.folder="";
message.outgoing=true;
this.activity.messageList.add(0, message);
}
ArrayList<MailMessage> conversation=new ArrayList<>();
for (MailMessage message : (List<MailMessage>)this.activity.messageList) {
if (this.activity.activeAccountKey.equalsIgnoreCase(message.address)) {
conversation.add(message);
}
}
// An empty conversation falls back to a reload, and only in multi-folder mode.
if (conversation.isEmpty()) {
if (this.activity.isMultiFolder()) this.activity.reloadMessages();
} else {
this.activity.renderList(conversation);
}
} else if (this.activity.isMultiFolder()) {
this.activity.reloadMessages();
}
return;
}
case 2: {
List list=(List)object2;
IdentityHashMap map=(IdentityHashMap)object;
try {
AttachmentWriter.setSeen(this.recipient, (String)this.body, list, this.sendToSelf);
if (this.sendToSelf) {
MailWatch.resetAccount(this.activity, this.recipient);
}
} catch (Exception exception) {
// The recorded states in map travel to a mode 4 instance, which restores the flags.
this.activity.runOnUiThread(new SendMailTask2(this.activity, list, this.recipient, map, this.sendToSelf, exception));
}
return;
}
case 3: {
ArrayList<MailMessage> list=(ArrayList<MailMessage>)object2;
try {
AttachmentWriter.setSeen(this.recipient, (String)this.body, list, this.sendToSelf);
if (this.sendToSelf) {
MailWatch.resetAccount(this.activity, this.recipient);
}
} catch (Exception exception) {
// Roll back the pending state of every message
for (MailMessage message : list) {
MailStore cache=this.activity.accountStore;
try {
if (this.sendToSelf) {
// The pending set cleared depends on direction: pendingRead when marking seen, pendingUnread
// otherwise.
cache.pendingRead.remove(MailStore.keyOf(this.recipient, message));
} else {
cache.pendingUnread.remove(MailStore.keyOf(this.recipient, message));
}
} catch (Exception exception2) {}
this.activity.setMessageFlag(this.recipient, message, !this.sendToSelf);
}
this.activity.runOnUiThread(new androidx.emoji2.text.l_2(this.activity, (List)object, exception, 13));
}
return;
}
default:
}
// Every message in body needs an entry here, because its Boolean is unboxed when negated.
IdentityHashMap<MailMessage, Boolean> previousStates=(IdentityHashMap<MailMessage, Boolean>) object2;
for (MailMessage message : (List<MailMessage>)this.body) {
this.activity.setMessageFlag(this.recipient, message, !previousStates.get(message));
this.activity.collapsedIds.remove(MainActivity.buildCacheKey(this.recipient, message));
MailStore cache=this.activity.accountStore;
try {
if (this.sendToSelf) {
cache.pendingRead.remove(MailStore.keyOf(this.recipient, message));
continue;
}
cache.pendingUnread.remove(MailStore.keyOf(this.recipient, message));
} catch (Exception exception) {}
}
// After the rollback the account is reloaded, the full list too when attachmentsReady is set, and
// the original error is shown last.
this.activity.loadMessages(this.recipient);
if (this.activity.attachmentsReady) {
this.activity.reloadMessages();
}
this.activity.showError((Exception)object);
}
}
