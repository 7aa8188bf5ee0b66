// Stand-in for AndroidX WorkManager's Result.Retry (R8 name): WorkManagerImpl runs the work again after a backoff (30 s, doubled each attempt, at most 5 h).
package app.mail.worker;

public final class r_2 extends t_2 {
}
