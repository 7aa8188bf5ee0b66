// Stand-in for AndroidX WorkManager's PeriodicWorkRequest.Builder under its R8 name: = PeriodicWorkBuilder.
package app.mail.worker;

public final class b0_2 extends PeriodicWorkBuilder {
    public b0_2(Class workerClass) {
        super(workerClass);
    }
}
