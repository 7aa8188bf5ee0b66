/*
 * Runs one UI action on MainActivity, chosen by an integer code fixed at construction. Most codes
 * forward to a single activity method: opening a named folder, showing drafts or menus, or picking
 * a contact. Some build dialogs inline: a help sheet, a bulk delete confirmation, a language
 * chooser and a home icon prompt. Any code not listed falls through to the default branch, which
 * reloads whichever mailbox view is active.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import app.ui.AlertDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ActivityActionTask implements Runnable
{
   public final int action;
   public final MainActivity activity;
   
   public ActivityActionTask(MainActivity activity,int action)
   {
      this.action = action;
      this.activity = activity;
   }
   
   /**
    * This form always uses code 23, which takes the selection from activity.dirtyViews at run time
    * rather than from the list argument.
    */
   public ActivityActionTask(MainActivity activity,List list)
   {
      this.action = 23;
      this.activity = activity;
   }

   @Override
   public void run()
   {
      MainActivity activity = this.activity;
      
      switch(action)
      {
      case 0:
         ExecutorService executor = MainActivity.backgroundExecutor3;
         
         activity.handleBack();
         
         break;
      case 1:
         executor = MainActivity.backgroundExecutor3;
         
         // Asks any contacts app to pick an email entry. The chosen row comes back through the
         // activity's result callback under request code 907.
         Intent contactsIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Email.CONTENT_URI);
          
         // With no app able to handle the pick intent, startActivityForResult throws. The catch
         // turns that into a toast instead of a crash.
         try
         {
            activity.startActivityForResult(contactsIntent,907);
         }
         catch (Exception exception)
         {
            Toast.makeText(activity,"Nessuna app Contatti disponibile",Toast.LENGTH_LONG).show();
          }
          
         break;
      case 2:
         executor = MainActivity.backgroundExecutor3;
         
         activity.showScheduledItems();
         
         break;
      case 3:
         executor = MainActivity.backgroundExecutor3;
         
         activity.loadFolder(null,false,true,false);
         
         break;
      case 4:
         executor = MainActivity.backgroundExecutor3;
         
         activity.updateFloatingPosition();
         activity.updateScrollTopVisibility();
         
         break;
      case 5:
         executor = MainActivity.backgroundExecutor3;
         
         activity.showDrafts();
         
         break;
      case 6:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("SENT");
         
         break;
      case 7:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("ARCHIVE");
         
         break;
      case 8:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("SPAM");
         
         break;
      case 9:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("TRASH");
         
         break;
      case 10:
         executor = MainActivity.backgroundExecutor3;
         
         // Codes 10, 12, 15 and 18 pass an ActivityAction built with code 16 as the callback to
         // the menu or dialog they open.
         activity.showFolderIconMenu(new ActivityAction(activity,16));
      
         break;
      case 11:
         MainActivity.showAddMenu(activity);
         
         break;
      case 12:
         executor = MainActivity.backgroundExecutor3;
      
         // Two options, each with its own MainActivityTask (codes 9 and 10), appear under the same
         // title resource, and 0 is passed as the final argument.
         activity.showOptionsDialog(2131624232,new CharSequence[] {AlertDialogFactory.formatLabel(activity,2131624232,new StringBuilder("☁  ")),AlertDialogFactory.formatLabel(activity,2131624233,new StringBuilder("☁  "))},new Runnable[] {new MainActivityTask(activity,9),new MainActivityTask(activity,10)},new ActivityAction(activity,16),0);
      
         break;
      case 13:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("INBOX");
         
         break;
      case 14:
         executor = MainActivity.backgroundExecutor3;
         
         // Builds a help sheet: a rounded outer column holding a bold header and a scroll view of
         // title/text cards.
         LinearLayout linearLayout = new LinearLayout(activity);
         
         linearLayout.setOrientation(LinearLayout.VERTICAL);
         linearLayout.setPadding(activity.dpToPx(16),activity.dpToPx(8),activity.dpToPx(16),activity.dpToPx(8));
         linearLayout.setBackground(activity.createRoundedBackground(activity.highlightColor,22));
         
         TextView textView = activity.createTextView(20,activity.getString(2131624180),true);
         
         textView.setTextColor(activity.textColor);
         textView.setPadding(activity.dpToPx(6),activity.dpToPx(6),activity.dpToPx(6),activity.dpToPx(10));
         
         linearLayout.addView(textView);
         
         ScrollView scrollView = new ScrollView(activity);
      
         scrollView.setFillViewport(false);
         
         LinearLayout linearLayout2 = AlertDialogFactory.createColumn(activity,LinearLayout.VERTICAL);
      
         // each pair is {title, text}
         int[][] resIDS = {{2131624170,2131624169},{2131624168,2131624167},{2131624172,2131624171},{2131624174,2131624173},{2131624166,2131624165}};
      
         // One card per resource pair, five in all, each with a bold coloured title over smaller
         // body text and 4dp vertical margins.
         for (int index = 0;index < resIDS.length;++index)
         {
            int[] resId = resIDS[index];
            
            LinearLayout container = AlertDialogFactory.createColumn(activity,LinearLayout.VERTICAL);
         
            container.setPadding(activity.dpToPx(14),activity.dpToPx(10),activity.dpToPx(14),activity.dpToPx(12));
            container.setBackground(activity.createRoundedBackground(activity.dividerColor,16));
            
            TextView titleView = activity.createTextView(15,activity.getString(resId[0]),true);
            
            titleView.setTextColor(activity.buttonsColor);
            
            TextView textView2 = activity.createTextView(13,activity.getString(resId[1]),false);
            
            textView2.setTextColor(activity.textColor);
            textView2.setPadding(0,activity.dpToPx(5),0,0);
            container.addView(titleView);
            container.addView(textView2);
            
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each card spans the full width and
            // is as tall as its text.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1,-2);
         
            params.setMargins(0,activity.dpToPx(4),0,activity.dpToPx(4));
            
            linearLayout2.addView(container,params);
         }
         
         scrollView.addView(linearLayout2);
         
         // Zero height with weight 1 makes the scroll view take only the height left under the
         // header, so long help text scrolls instead of growing the dialog.
         LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1,0,1.0f);
      
         linearLayout.addView(scrollView,scrollParams);
         
         AlertDialog.Builder dialogBuilder = new AlertBuilder(activity,activity).setView(linearLayout).setNegativeButton(2131623988,null);
         
         AlertDialog dialog = dialogBuilder.create();
         
         dialog.show();
         dialog.setCanceledOnTouchOutside(true);
         activity.styleDialog2(dialog);
      
         // The size is set after show(), capped at 560dp wide and 760dp tall. For example, on a
         // 1080px-wide screen at density 3, the width is min(1080 - 90, 1680) = 990px.
         if (dialog.getWindow() != null)
         {
            int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(30),activity.dpToPx(560));
            int height = Math.min(activity.getResources().getDisplayMetrics().heightPixels - activity.dpToPx(100),activity.dpToPx(760));
            
            dialog.getWindow().setLayout(width,height);
         }
      
         break;
      case 15:
         executor = MainActivity.backgroundExecutor3;
         
         activity.showAccountChooserDialog(new ActivityAction(activity,16));
         
         break;
      case 16:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("UNREAD");
         
         break;
      case 17:
         executor = MainActivity.backgroundExecutor3;
         
         activity.openFolder("FAVORITES");
      
         break;
      case 18:
         executor = MainActivity.backgroundExecutor3;
         
         activity.showFolderPicker(new ActivityAction(activity,16));
         
         break;
      case 19:
         MainActivity.promptForSelection(activity);
         
         break;
      case 20:
         executor = MainActivity.backgroundExecutor3;
         
         activity.rebuildMailList();
         
         break;
      case 21:
         // With no expanded groups, this code does nothing. Otherwise it asks for confirmation,
         // and the positive button runs DialogClickListener4 with code 15.
         if (!activity.expandedGroups.isEmpty())
            new AlertBuilder(activity,activity).setMessage(2131624198).setNegativeButton(2131624032,null).setPositiveButton(2131624099,new DialogClickListener4(activity,15)).show();
         
         break;
      case 22:
         // The drafting flag and expanded groups are reset before showDrafts so the drafts view is
         // built from a cleared state.
         activity.drafting = false;
         activity.expandedGroups.clear();
         
         activity.showDrafts();
         
         break;
      case 23:
         executor = MainActivity.backgroundExecutor3;
               
         // Copies the selection so the dialog's listener works on a fixed snapshot, even if
         // dirtyViews changes while the dialog is open. For example, three selected items give the
         // title "Eliminare 3 email?".
         ArrayList dirtyViews = new ArrayList(activity.dirtyViews);
         String text;
               
         if (dirtyViews.isEmpty())
            Toast.makeText(activity,"Seleziona almeno una email",Toast.LENGTH_SHORT).show();
         else
         {
            text = "Eliminare " + dirtyViews.size() + " email?";
                  
            AlertDialog.Builder builder = new AlertBuilder(activity,activity).setTitle(text).setMessage("Le email nel Cestino saranno eliminate definitivamente.").setNegativeButton(2131624032,null).setPositiveButton(2131624099,new MailboxDialogListener(activity,dirtyViews,4));
               
            builder.show();
         }

         break;
      case 24:
         activity.isMultiSelect = false;
               
         Toast.makeText(activity,2131624279,Toast.LENGTH_LONG).show();
         
         break;
      case 25:
         executor = MainActivity.backgroundExecutor3;
         
         SharedPreferences sharedPreferences = activity.getSharedPreferences("appearance",Context.MODE_PRIVATE);
         // With no saved choice the key defaults to "auto". indexOf returns -1 for a code not in
         // languageCodes, and Math.max turns that into 0, so the first entry is checked.
         String selectedLanguage = sharedPreferences.getString("language","auto");
         int itemIndex = Arrays.asList(MainActivity.languageCodes).indexOf(selectedLanguage);
      
         dialogBuilder = AlertDialogFactory.newDialogBuilder(activity,activity,2131624188).setSingleChoiceItems(new ListItemAdapter(activity,activity,MainActivity.languageNames,1),Math.max(0,itemIndex),new DialogClickListener4(activity,6)).setNegativeButton("Indietro",new DialogClickListener4(activity,7)).setNeutralButton("Originale",new DialogClickListener4(activity,8)).setOnCancelListener(new CancelHandler(activity,4));
         
         dialog = dialogBuilder.create();
         dialog.show();
         activity.styleDialog(dialog);
         
         break;
      case 26:
         executor = MainActivity.backgroundExecutor3;
         
         // The icon file lives in the app's private files directory. Whether it already exists
         // decides which label the negative button shows.
         File outputFile = new File(activity.getFilesDir(), "gurumail-home-icon.png");
         
         new AlertBuilder(activity,activity).setTitle(2131624088).setMessage(2131624091).setNegativeButton(outputFile.isFile() ? 2131624094 : 2131624032,new MultiClickListener(2,activity,outputFile)).setNeutralButton(2131624089,new DialogClickListener4(activity,2)).setPositiveButton(2131624095,new DialogClickListener4(activity,3)).show();
      
         break;
      case 27:
         executor = MainActivity.backgroundExecutor3;
      
         activity.showReorderDialog(new ActivityCallback(activity,8));
         
         break;
      case 28:
         executor = MainActivity.backgroundExecutor3;
      
         activity.showNotificationSettings();
         break;
      default:
         // This branch runs for any code other than 0 to 28. It clears accountFound, then
         // refreshes the unified view, loads the current account's local mailbox, or falls back to
         // the settings menu when no account is set.
         activity.accountFound = false;
      
         if (activity.unifiedMode)
            activity.refreshMessages(false);
         else if (!activity.currentAccount2.isEmpty())
            activity.loadLocalMailbox();
         else
            activity.showSettingsMenu();
      }
   }
}
