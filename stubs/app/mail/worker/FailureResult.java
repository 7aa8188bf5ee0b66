// Stand-in for AndroidX WorkManager's Result.Failure (R8 name q_2): the work failed and is not retried.
package app.mail.worker;

public class FailureResult extends t_2 {
}
