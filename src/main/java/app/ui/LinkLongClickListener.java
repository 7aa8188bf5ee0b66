/*
 * Handles long presses in one of two modes fixed at construction. Mode 0 treats the target as a
 * message id, makes it the single expanded entry and shows local drafts. Any other mode treats the
 * target as a WebView and offers an open-or-copy menu for the link under the press.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;

public final class LinkLongClickListener implements View.OnLongClickListener
{
public final int mode;
public final MainActivity activity;
public final Object target;
public LinkLongClickListener(MainActivity mainActivity, Object object, int n2)
{
this.mode=n2;
this.activity=mainActivity;
this.target=object;}
@Override
public final boolean onLongClick(View view)
{
switch (this.mode) {
case 0: {
String string2 = (String)this.target;
this.activity.isOfflineLoaded = true;
this.activity.expandedIds.clear();
this.activity.expandedIds.add(string2);
this.activity.showLocalDrafts();
return true;
}
default: 
WebView webView=(WebView)this.target;
// Offer to open or copy web and mail links
WebView.HitTestResult hitTestResult=webView.getHitTestResult();
String string4=hitTestResult == null?null:hitTestResult.getExtra();
// Only http, https and mailto links get the menu; for anything else false is returned, so the
// press is not consumed here.
if (string4 != null&&(string4.startsWith("https://")||string4.startsWith("http://")||string4.startsWith("mailto:"))) {
String[] stringArray=new String[]{"\ud83d\udd17  Apri link", "\ud83d\udccb  Copia link"};
new ActivityAlertBuilder(this.activity, this.activity).setTitle(string4).setItems(stringArray, new MailActionClickListener(this.activity, string4, 3)).show();
return true;
}
return false;
}
}
}
