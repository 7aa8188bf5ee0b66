// Stand-in for AndroidX WorkManager's ListenableWorker.Result (the app's name for it): what doWork() hands back; t_2 is its R8 name, SuccessResult/FailureResult/r_2 its kinds.
package app.mail.worker;

public abstract class Storage {
}
