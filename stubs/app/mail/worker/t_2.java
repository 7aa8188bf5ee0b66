// Stand-in for AndroidX WorkManager's ListenableWorker.Result under its R8 name (returned by a()); the same type as Storage.
package app.mail.worker;

public abstract class t_2 extends Storage {
}
