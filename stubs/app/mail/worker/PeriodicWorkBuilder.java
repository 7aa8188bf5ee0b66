// Stand-in for AndroidX WorkManager's PeriodicWorkRequest.Builder (R8 name b0_2): builds a request repeated every 15 minutes (the shortest period; the app's builders give no interval).
package app.mail.worker;

public class PeriodicWorkBuilder extends WorkRequestBuilder {
    public PeriodicWorkBuilder(Class workerClass) {
        super(workerClass);
        this.c.intervalDuration = 15L * 60L * 1000L;
    }

    @Override
    public final WorkRequest a() {
        return new PeriodicWorkRequest(this.c);
    }
}
