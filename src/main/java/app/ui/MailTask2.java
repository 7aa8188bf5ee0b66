/*
 * Runs one of five steps, chosen by the mode each constructor fixes, and run casts the generic
 * Object fields back according to that mode. Modes 0 and 2 bind or fill a message preview, mode 1
 * merges a fallback message list into the shown list, the default branch (mode 3) cleans up after
 * an AiClient request fails, and mode 4 reports a failed sender search. Modes 1, 2 and 4 compare
 * the captured generation with the activity's current load or search id, so results from an
 * earlier load or search are ignored.
 */
package app.ui;

import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MailTask2
implements Runnable
{
public final int mode;
public final MainActivity activity;
public final Object primaryView;
public final Object item;
public final Object container;
public final Object extra;
public final Object otherItem;
public final int generation;
public MailTask2(MainActivity activity, TextView view, IdentityHashMap<MailMessage,LinearLayout> previews, MailMessage message, IdentityHashMap<MailMessage,LinearLayout> attachments, IdentityHashMap<MailMessage,TextView> status, int generation)
{
mode=0;
this.activity=activity;
this.primaryView=view;
this.container=previews;
this.item=message;
this.extra=attachments;
this.otherItem=status;
this.generation=generation;}
public MailTask2(MainActivity activity, int generation, String normalizedEmail, String accountKey, ArrayList<MailMessage> messages, ArrayList<MailMessage> fallbackMessages, String account)
{
mode=1;
this.activity=activity;
this.generation=generation;
primaryView=normalizedEmail;
container=accountKey;
extra=messages;
otherItem=fallbackMessages;
item=account;}
public MailTask2(MainActivity activity, int generation, TextView view, MailMessage message, LinearLayout attachmentContainer, TextView status, MailMessage detailsMessage)
{
mode=2;
this.activity=activity;
this.generation=generation;
primaryView=view;
item=message;
container=attachmentContainer;
extra=status;
otherItem=detailsMessage;}
public MailTask2(MainActivity activity, AiClient task, ProgressDialog dialog, int generation, AtomicBoolean running, ChatViewHolder holder, Exception error)
{
mode=3;
this.activity=activity;
primaryView=task;
container=dialog;
this.generation=generation;
extra=running;
otherItem=holder;
item=error;}
public MailTask2(MainActivity activity, ProgressDialog dialog, int generation, Exception error)
{
mode=4;
this.activity=activity;
primaryView=null;
container=dialog;
this.generation=generation;
extra=null;
otherItem=null;
item=error;}
@Override
public final void run()
{
switch (this.mode) {
case 0: {
MailMessage message=(MailMessage)this.item;
IdentityHashMap previews=(IdentityHashMap)this.container;
IdentityHashMap attachments=(IdentityHashMap)this.extra;
IdentityHashMap status=(IdentityHashMap)this.otherItem;
// The maps are keyed by identity, so views are found only for this exact MailMessage instance; a
// missing entry comes back as null.
this.activity.bindMessagePreview((TextView)this.primaryView, (LinearLayout)previews.get(message), (LinearLayout)attachments.get(message), (TextView)status.get(message), message, this.generation);
return;
}
case 1: {
String normalizedEmail=(String)this.primaryView;
String accountKey=(String)this.container;
ArrayList<MailMessage> messages=(ArrayList<MailMessage>)this.extra;
ArrayList<MailMessage> fallbackMessages=(ArrayList<MailMessage>)this.otherItem;
String account=(String)this.item;
// The merge runs only if no newer load started and the account email and key still match those the
// lists were fetched for.
if (this.activity.loadGeneration == this.generation&&normalizedEmail.equalsIgnoreCase(this.activity.accountEmail)&&accountKey.equalsIgnoreCase(this.activity.activeAccountKey)) {
// Merge both lists by folder, uid and message id; entries of the first list win
LinkedHashMap<String,MailMessage> merged=new LinkedHashMap<>();
for (MailMessage message : messages) {
// Keys look like folder:uid:messageId; duplicates inside the first list keep the last entry
// because put overwrites.
merged.put(message.folder + ":" + message.uid + ":" + message.messageId, message);
}
for (MailMessage message : fallbackMessages) {
// A non-empty account limits fallback entries to that account; an empty one accepts them all.
if (!account.isEmpty()&&!account.equals(AttachmentWriter.accountOf(message))) {
continue;
}
merged.putIfAbsent(message.folder + ":" + message.uid + ":" + message.messageId, message);
}
// The shown list is replaced only when the map ends up larger than the first list, e.g. 5 fetched
// messages plus 2 new fallback keys give 7 > 5.
if (merged.size() > messages.size()) {
ArrayList<MailMessage> list=new ArrayList<>(merged.values());
// This account's old messages and pending entries are removed before the merged ones are added, so
// none appear twice; the pending list is then re-sorted and the merged list rendered.
this.activity.messageList.removeIf(new MessageFilter(accountKey, 8));
this.activity.messageList.addAll(list);
this.activity.pendingItems.removeIf(new EntryFilter(this.activity, normalizedEmail, accountKey, 1));
for (MailMessage message : list) {
this.activity.pendingItems.add(new AccountMessage(normalizedEmail, message));
this.activity.messageAccounts.put(message, normalizedEmail);
}
this.activity.pendingItems.sort(new MailComparator(16));
this.activity.renderList(list);
}
}
return;
}
case 2: {
TextView view=(TextView)this.primaryView;
MailMessage message=(MailMessage)this.item;
LinearLayout attachmentContainer=(LinearLayout)this.container;
TextView status=(TextView)this.extra;
MailMessage detailsMessage=(MailMessage)this.otherItem;
if (this.activity.loadGeneration == this.generation&&view.isAttachedToWindow()) {
view.setText(MainActivity.buildStyledBody(message.body, message));
this.activity.styleBodyText(view);
this.activity.applyLinkStyle(view);
this.activity.renderAttachments(attachmentContainer, message);
status.setText(R.string.translate_email);
this.activity.translateMessage(detailsMessage, view, status, this.generation, false);
}
return;
}
case 4: {
// sender search (SearchTask mode 0) failed
ProgressDialog dialog=(ProgressDialog)this.container;
// The dialog is dismissed whatever the search id, but the error is shown only for the latest
// search while the activity is alive.
if (dialog.isShowing()) {
dialog.dismiss();
}
if (this.activity.senderSearchId == this.generation&&!this.activity.isFinishing()&&!this.activity.isDestroyed()) {
this.activity.showError((Exception)this.item);
}
return;
}
default: {
AiClient task=(AiClient)this.primaryView;
ProgressDialog dialog=(ProgressDialog)this.container;
AtomicBoolean running=(AtomicBoolean)this.extra;
ChatViewHolder holder=(ChatViewHolder)this.otherItem;
Exception error=(Exception)this.item;
this.activity.activeTasks.remove(task);
dialog.dismiss();
// With generation zero and no request still running, the holder's flag is cleared and its
// translation view redrawn.
if (this.generation == 0&&!running.get()) {
holder.flag=false;
this.activity.updateTranslationView(holder);
}
// The error is reported only when no request is still running and the activity is neither
// finishing nor destroyed.
if (!running.get()&&!this.activity.isFinishing()&&!this.activity.isDestroyed()) {
this.activity.showGeminiError(error);
}
return;
}
}
}
}
