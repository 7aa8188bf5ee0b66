// Stand-in for AndroidX WorkManager's Clock/Tracer type that its operations carry (MailSyncTask.submit casts to it); nothing calls a member of it.
package app.mail.worker;

public interface Clock {
}
