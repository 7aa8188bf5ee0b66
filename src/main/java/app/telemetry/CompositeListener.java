/*
 * Sends each report to every registered listener, in insertion order. The constructor seeds the
 * list with one ReportHandler built from the given context and config.
 */
package app.telemetry;

import android.content.Context;

import model.Report;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeListener implements ReportListener {
   /**
    * Public and mutable, so callers can append more listeners after construction.
    */
   public final ArrayList listeners = new ArrayList();

   public CompositeListener(Context context, Config config) {
      this.listeners.add(new ReportHandler(context, config));
   }

   @Override
   public final void onReport(Report report) {
      Iterator iterator = this.listeners.iterator();

      // No exception is caught here, so a throwing listener stops delivery to the listeners after
      // it.
      while(iterator.hasNext()) {
         ((ReportListener)iterator.next()).onReport(report);
      }

   }
}
