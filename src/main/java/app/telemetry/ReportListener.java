/*
 * Callback that is handed each Report; CompositeListener forwards one call to many of these.
 */
package app.telemetry;

import model.Report;

public interface ReportListener {
   void onReport(Report report);
}
