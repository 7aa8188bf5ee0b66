/*
 * Handles a click on a message row. In mode 0 it restores the filter state and opens the message
 * with the list as its thread context. In any other mode it toggles the message's selection and
 * resubmits the list.
 */
package app.ui;

import android.view.View;

import com.rallavia.gurumail.MainActivity;

import java.util.List;
import java.util.Set;

public final class SelectionClickListener implements View.OnClickListener
{
   public final int mode;
   public final MainActivity activity;
   public final MailMessage item;
   public final List items;

   public SelectionClickListener(MainActivity activity,MailMessage item,List items,int mode)
   {
      this.mode = mode;
      this.activity = activity;
      this.item = item;
      this.items = items;
   }

   @Override
   public void onClick(View view)
   {
      List items = this.items;
      MailMessage item = this.item;
      MainActivity activity = this.activity;
      
      switch(mode)
      {
      case 0:
         
         activity.restoreFilterState();
         activity.openMessageAndLoadThread(item,items);
      
         break;
      default:
         Set dirtyViews = activity.expandedKeys;
         
         // toggle the item's selection
         if (!dirtyViews.add(item))
            dirtyViews.remove(item);
         
         // The list is resubmitted so rows redraw with their new selection state.
         activity.submitMessages(items);
      }
   }
}
