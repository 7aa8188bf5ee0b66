// Stand-in for AndroidX WorkManager's Result.Success under its R8 name: = SuccessResult.
package app.mail.worker;

public final class s_2 extends SuccessResult {
}
