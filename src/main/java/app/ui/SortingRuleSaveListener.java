/*
 * Saves one sorting rule from the editor dialog into a folder's routing rules. onClick builds a
 * rule object from the form, adds it to a copy of the rules array, validates the whole routing
 * object, saves it through accountStore, schedules routing for the folder, then closes the dialog
 * and shows the updated rules. Any failure sets an error on the sender field and leaves the dialog
 * open.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SortingRuleSaveListener implements View.OnClickListener
{
   public final MainActivity activity;
   public final ArrayList folderNames;
   public final Spinner folderSpinner;
   public final EditText senderField;
   public final EditText subjectField;
   public final EditText bodyField;
   public final CheckBox enabledBox;
   public final JSONArray rulesArray;
   /**
    * A negative value means a new rule to append. Any other value is the position of the rule to
    * replace.
    */
   public final int ruleIndex;
   public final JSONObject ruleObject;
   public final String folderName;
   public final AlertDialog dialog;
   
   public SortingRuleSaveListener(MainActivity activity,ArrayList folderNames,Spinner folderSpinner,EditText senderField,EditText subjectField,EditText bodyField,CheckBox enabledBox,JSONArray rulesArray,int ruleIndex,JSONObject ruleObject,String folderName,AlertDialog dialog)
   {
      this.activity = activity;
      this.folderNames = folderNames;
      this.folderSpinner = folderSpinner;
      this.senderField = senderField;
      this.subjectField = subjectField;
      this.bodyField = bodyField;
      this.enabledBox = enabledBox;
      this.rulesArray = rulesArray;
      this.ruleIndex = ruleIndex;
      this.ruleObject = ruleObject;
      this.folderName = folderName;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view)
   {
      ArrayList folderNames = this.folderNames;
      Spinner folderSpinner = this.folderSpinner;
      EditText senderField = this.senderField;
      EditText subjectField = this.subjectField;
      CheckBox enabledBox = this.enabledBox;
      JSONArray rulesArray = this.rulesArray;
      JSONObject ruleObject = this.ruleObject;
      String folderName = this.folderName;
      Dialog dialog = this.dialog;
      
      
      MainActivity activity = this.activity;
     
      JSONObject ruleData;
      
      try
      {
         // If the spinner has no selection its position is -1, and folderNames.get throws. The
         // catch then shows the error rather than saving.
         ruleData = new JSONObject().put("folder",folderNames.get(folderSpinner.getSelectedItemPosition())).put("sender",senderField.getText().toString().trim()).put("subject",subjectField.getText().toString().trim()).put("body",bodyField.getText().toString().trim()).put("enabled",enabledBox.isChecked());
      
         // Round-tripping through toString gives an independent copy, so a failed validation or
         // save leaves the caller's array unchanged.
         rulesArray = new JSONArray(rulesArray.toString());
      }
      catch (Exception exception)
      {
         senderField.setError(activity.getString(2131624336));
      
         return;
      }
         
      int ruleIndex2 = this.ruleIndex;
      
      try
      {
         // put(index, value) replaces the element at that index. For example, index 2 in a
         // five-rule array overwrites the third rule.
         if (ruleIndex2 < 0)
            rulesArray.put(ruleData);
         else
            rulesArray.put(ruleIndex2,ruleData);
            
         // The routing object is also copied before its "rules" key is replaced, so ruleObject
         // itself is never modified.
         JSONObject rule = new JSONObject(ruleObject.toString()).put("rules",rulesArray);
         
         // Validation runs before saving, so an invalid rule set throws into the catch and is not
         // stored or scheduled.
         SortingRules.validateRouting(rule);
         activity.accountStore.saveRoutingRules(folderName,rule);
         SortingRules.scheduleRouting(activity,folderName);
         dialog.dismiss();
         activity.showRoutingRules(folderName);
      }
      catch (Exception exception)
      {
         senderField.setError(activity.getString(2131624336));
      }
   }
}
