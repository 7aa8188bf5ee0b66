// Stand-in for AndroidX WorkManager's Result.Failure under its R8 name: = FailureResult.
package app.mail.worker;

public final class q_2 extends FailureResult {
}
