package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mail.work.WorkManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scheduled send and pending jobs, reminders and snooze, add to calendar; time is moved. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    @Before
    public void signIn() throws Exception {
        hosts.user("ada@example.test", "segreta");
        hosts.deliver("ada@example.test", "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada, venerdì alle otto?");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // the user allows
        screen = new Screen(activity);
        run("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        see("Cena di venerdì");
    }

    void run(String... commands) throws Exception {
        for (String command : commands) {
            String[] w = command.split(" ", 2);
            assertNull(command + "\n" + screen.text(), w[0].equals("type") ? screen.type(w[1], false) : screen.click(w[1], 1, false));
            screen.settle(300, 20000);
        }
    }

    void see(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !screen.text().contains(text) && System.currentTimeMillis() < end; )
            screen.settle(100, 500);
        assertTrue(screen.text(), screen.text().contains(text));
    }

    /** The date and time pickers: the app offers an hour from now; hoursLater moves the pick further. */
    void pick(int hoursLater) throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1 + hoursLater);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        run("click OK");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        run("click OK");
    }

    /** Moves the clock of the work-manager replacement forward: the work that falls due runs. */
    void later(Duration time) {
        shadowOf(WorkManagerImpl.getInstance(activity).handler.getLooper()).idleFor(time);
    }

    List<String> jobs() {
        ArrayList<String> kinds = new ArrayList<>();
        for (String id : activity.accountStore.findJobIdsForAccount("ada@example.test"))
            kinds.add(activity.accountStore.loadJob(id).optString("kind"));
        return kinds;
    }

    String notifications() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" — ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        return out.toString();
    }

    void schedule(String subject) throws Exception {
        run("click ✎", "type Destinatario bruno@example.test", "type Oggetto " + subject, "type Scrivi il messaggio Ci vediamo", "click Programma invio");
        pick(0);
        assertEquals(activity.getString(R.string.tool_schedule_note), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledSendIsSentWhenDue() throws Exception {
        schedule("Più tardi");
        assertEquals(List.of("send"), jobs());
        run("click ✎", "click Invii programmati e promemoria");
        see("📤 Più tardi");
        later(Duration.ofMinutes(50));
        assertEquals(0, hosts.mail.getReceivedMessagesForDomain("bruno@example.test").length);
        later(Duration.ofMinutes(11));
        assertEquals("Più tardi", hosts.mail.getReceivedMessagesForDomain("bruno@example.test")[0].getSubject());
        assertTrue(notifications(), notifications().contains("Più tardi — " + activity.getString(R.string.tool_sent)));
        assertEquals(List.of(), jobs());
    }

    @Test
    public void failedScheduledSendIsMarkedUncertainNotRetried() throws Exception {
        schedule("Incerta");
        hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test").setPassword("cambiata");
        later(Duration.ofMinutes(61));
        assertTrue(notifications(), notifications().contains("Incerta — " + activity.getString(R.string.tool_send_uncertain)));
        hosts.mail.getManagers().getUserManager().getUserByEmail("ada@example.test").setPassword("segreta");
        later(Duration.ofHours(1)); // a retried work would have run several times by now
        assertEquals(0, hosts.mail.getReceivedMessagesForDomain("bruno@example.test").length);
        run("click ✎", "click Invii programmati e promemoria");
        see("📤 Incerta");
        see(activity.getString(R.string.tool_send_uncertain));
    }

    @Test
    public void pendingJobIsRescheduledThenCancelled() throws Exception {
        schedule("Da spostare");
        run("click ✎", "click Invii programmati e promemoria", "click Da spostare", "click Cambia orario");
        pick(2);
        see("📤 Da spostare");
        String id = activity.accountStore.findJobIdsForAccount("ada@example.test").get(0);
        JSONObject job = activity.accountStore.loadJob(id);
        assertTrue(job.optLong("when") - System.currentTimeMillis() > Duration.ofMinutes(170).toMillis());
        later(Duration.ofMinutes(61)); // the first time has passed: nothing is sent
        assertEquals(0, hosts.mail.getReceivedMessagesForDomain("bruno@example.test").length);
        run("click Da spostare", "click Annulla invio");
        assertEquals(List.of(), jobs());
        later(Duration.ofHours(3));
        assertEquals(0, hosts.mail.getReceivedMessagesForDomain("bruno@example.test").length);
    }

    @Test
    public void reminderAndSnoozeComeBackWhenDue() throws Exception {
        run("click Cena di venerdì", "click ⋮", "click Altro", "click Promemoria");
        pick(0);
        run("click ⋮", "click Altro", "click Posticipa");
        pick(0);
        assertEquals(List.of("reminder", "snooze"), jobs().stream().sorted().toList());
        assertFalse(screen.text(), screen.text().contains("Cena di venerdì")); // snoozed: hidden until due
        later(Duration.ofMinutes(61));
        assertTrue(notifications(), notifications().contains("Cena di venerdì — " + activity.getString(R.string.tool_reminder)));
        assertTrue(notifications(), notifications().contains("Cena di venerdì — " + activity.getString(R.string.tool_snooze_returned)));
        assertEquals(List.of(), jobs());
        run("click Aggiorna");
        see("Cena di venerdì");
    }

    @Test
    public void addToCalendar() throws Exception {
        run("click Cena di venerdì", "click ⋮", "click Altro", "click Aggiungi al calendario");
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Cena di venerdì", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(insert.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("bruno@example.test>\nCiao Ada, venerdì alle otto?"));
        shadowOf(activity.getApplication()).checkActivities(true); // no calendar app on this phone
        run("click ⋮", "click Altro", "click Aggiungi al calendario");
        assertEquals("Nessuna app calendario disponibile", ShadowToast.getTextOfLatestToast());
    }
}
