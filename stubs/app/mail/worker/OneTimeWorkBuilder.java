// Stand-in for AndroidX WorkManager's OneTimeWorkRequest.Builder (R8 names v_2, b1.v_2): builds a one-time request (w_2).
package app.mail.worker;

public class OneTimeWorkBuilder extends WorkRequestBuilder {
    public OneTimeWorkBuilder(Class workerClass) {
        super(workerClass);
    }

    @Override
    public final WorkRequest a() {
        return new w_2(this.c);
    }
}
