/*
 * Copies a picked suggestion into its text field, keeping only the text before the "  ·  "
 * separator and moving the cursor to the end.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.rallavia.gurumail.MainActivity;


public final class SuggestionClickListener implements AdapterView.OnItemClickListener
{
   public final AutoCompleteTextView field;
   
   public SuggestionClickListener(AutoCompleteTextView field)
   {
      this.field = field;
   }

   @Override
   public void onItemClick(AdapterView parent,View view,int position,long id)
   {
      
      String value = (String)parent.getItemAtPosition(position);
      // For "value  ·  label" the index points at the separator, so only "value" is kept. Text
      // without the separator is used whole.
      int separatorIndex = value.indexOf("  \u00b7  ");
      
      if (separatorIndex >= 0)
         value = value.substring(0,separatorIndex);
      
      AutoCompleteTextView field = this.field;
        
      field.setText(value);
      field.setSelection(field.length());
   }
}
