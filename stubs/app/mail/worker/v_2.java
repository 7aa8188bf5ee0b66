// Stand-in for AndroidX WorkManager's OneTimeWorkRequest.Builder under its R8 name: = OneTimeWorkBuilder.
package app.mail.worker;

public final class v_2 extends OneTimeWorkBuilder {
    public v_2(Class workerClass) {
        super(workerClass);
    }
}
