/*
 * Builds AlertDialogs that keep a reference to the main activity and attach a DialogShowListener,
 * given this builder and the dialog, to each dialog it creates.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.rallavia.gurumail.MainActivity;

public final class ActivityAlertBuilder
extends AlertDialog.Builder
{
public final MainActivity activity;
public ActivityAlertBuilder(MainActivity activity, Context context)
{
super(context);
this.activity=activity;}
@Override
public final AlertDialog create()
{
AlertDialog alertDialog=super.create();
alertDialog.setOnShowListener(new DialogShowListener(this, alertDialog));
return alertDialog;
}
}
