/*
 * Copies seven values out of a BackupArchive into final fields at construction. Each is cast, so a
 * value of the wrong type throws ClassCastException, while nulls pass through, including for the
 * Integer fields.
 */
package app.telemetry;

import mail.work.BackupArchive;

public final class SessionSnapshot {
   public final AccountInfo account;
   public final Integer build;
   public final Integer day;
   public final DetailsInfo details;
   public final EngineInfo engine;
   public final Integer major;
   public final Integer minor;

   public SessionSnapshot(BackupArchive archive) {
      this.engine = (EngineInfo)archive.engine;
      this.account = (AccountInfo)archive.account;
      this.day = (Integer)archive.day;
      this.major = (Integer)archive.major;
      this.minor = (Integer)archive.minor;
      this.build = (Integer)archive.build;
      this.details = (DetailsInfo)archive.details;
   }
}
