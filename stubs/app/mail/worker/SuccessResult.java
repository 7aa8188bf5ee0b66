// Stand-in for AndroidX WorkManager's Result.Success (R8 names s_2, b1.s_2): the work is done.
package app.mail.worker;

public class SuccessResult extends t_2 {
}
