// Stand-in for AndroidX WorkManager's OneTimeWorkRequest.Builder under another R8 name (SortingRules): = OneTimeWorkBuilder.
package b1;

import app.mail.worker.OneTimeWorkBuilder;

public final class v_2 extends OneTimeWorkBuilder {
    public v_2(Class workerClass) {
        super(workerClass);
    }
}
