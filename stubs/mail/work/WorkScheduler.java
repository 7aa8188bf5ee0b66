// Stand-in for AndroidX WorkManager's Processor: holds the WorkDatabase whose tag and spec lookups MailAccountCache kind 0 reads.
package mail.work;

import androidx.work.impl.WorkDatabase;

public final class WorkScheduler {
    public final WorkDatabase database;

    public WorkScheduler(WorkDatabase database) {
        this.database = database;
    }
}
