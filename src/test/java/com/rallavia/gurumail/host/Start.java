package com.rallavia.gurumail.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.biometric.BiometricFragment;

import mail.work.WorkManagerImpl;

import app.auth.model.SignInResult;

import auth.SignInClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import org.json.JSONObject;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (./gurumail-start [datafile]): the launcher activity of the manifest through its real lifecycle
 * under Robolectric, beside GreenMail and the stand-in HTTPS host (Hosts), users and messages from the data file.
 * Standard input drives the screen (Screen), one command a line:
 * type FIELD VALUE | enter FIELD | click TEXT [#n] | longclick TEXT [#n] | back | allow | deny | wait [SECONDS|Nm|Nh] | screen |
 * screenshot FILE.png | pick FILE | cancel | say WORDS | biometric success|failure|cancel | notification TEXT [/ BUTTON] |
 * intent ACTION [URI] [NAME=VALUE…] | launch | oauth yahoo|aol|microsoft EMAIL | oauth cancel | token [TOKEN|cancel] |
 * google EMAIL|cancel
 * Data file lines: user EMAIL PASSWORD | gemini KEY | serve URL FILE [TYPE] | mail TO [FOLDER] [seen], then the message
 * (headers, blank line, body) up to a line holding only ".".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    // commands that need GuruMail on screen
    public static final List<String> ON_SCREEN = List.of("type", "enter", "click", "longclick", "back", "allow", "deny", "screenshot", "pick",
            "cancel", "say", "biometric", "google");
    public ActivityController<Activity> controller;
    public Screen screen;
    public Hosts hosts;

    public static void main(String[] args) {
        System.setProperty("gurumail.start", args.length > 0 ? new File(args[0]).getAbsolutePath() : Hosts.resource("start-mail.txt"));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static void load(Hosts hosts, File data) throws Exception {
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String[] w = lines.get(i).trim().split("\\s+");
            if (w[0].equals("user")) {
                hosts.user(w[1], w[2]);
            } else if (w[0].equals("gemini")) {
                hosts.web.gemini(w[1]);
            } else if (w[0].equals("serve")) {
                hosts.web.file(w[1], Files.readAllBytes(data.getAbsoluteFile().getParentFile().toPath().resolve(w[2])), w.length > 3 ? w[3] : null);
            } else if (w[0].equals("mail")) {
                StringBuilder raw = new StringBuilder();
                while (++i < lines.size() && !lines.get(i).equals(".")) raw.append(lines.get(i)).append('\n');
                hosts.deliver(w[1], w.length > 2 ? w[2] : "INBOX", Hosts.parse(raw.toString()), w.length > 3 && w[3].equals("seen"));
            } else if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                throw new IllegalArgumentException(data + ":" + (i + 1) + ": " + lines.get(i));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String data = System.getProperty("gurumail.start");
        Assume.assumeTrue("only for the start command", data != null);
        hosts = new Hosts();
        hosts.before();
        try {
            load(hosts, new File(data));
            Context context = RuntimeEnvironment.getApplication();
            launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            screen.settle(1000, 20000);
            System.out.print(screen.events() + screen.text());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            boolean echo = System.console() == null;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (echo) System.out.println("> " + line);
                String problem = controller == null && ON_SCREEN.contains(line.split("\\s+")[0]) ? "GuruMail is closed: launch starts it" : command(line);
                if (problem != null) System.out.println("! " + problem);
                System.out.print(screen.events() + (controller == null ? "" : screen.text()));
                if (controller != null && controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    controller = null;
                    System.out.println("(GuruMail closed: launch starts it again)");
                }
            }
            if (controller != null) controller.pause().stop().destroy();
            System.out.flush();
        } finally {
            hosts.after();
        }
    }

    /** A start of the activity that the intent resolves to (the launcher icon, another app, a notification). */
    @SuppressWarnings("unchecked")
    public void launch(Intent intent) throws Exception {
        Screen before = screen;
        controller = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screen = new Screen(controller.get());
        if (before != null) screen.notified.addAll(before.notified);
    }

    /** An intent of another app (or of a notification) for GuruMail: to the activity on top (singleTop), else a start. */
    public String deliver(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !context.getPackageName().equals(target.activityInfo.packageName)) return "no activity of GuruMail takes " + intent;
        intent.setComponent(new ComponentName(context, target.activityInfo.name));
        if (controller == null) {
            launch(intent);
        } else {
            controller.newIntent(intent);
        }
        return null;
    }

    /** Runs one input line; returns a problem to report, or null. */
    public String command(String line) throws Exception {
        String verb = line.split("\\s+")[0];
        String rest = line.substring(verb.length()).trim();
        int n = 1;
        if (rest.matches(".* #\\d+")) {
            n = Integer.parseInt(rest.substring(rest.lastIndexOf('#') + 1));
            rest = rest.substring(0, rest.lastIndexOf('#')).trim();
        }
        String problem = null;
        switch (verb) {
            case "type": problem = screen.type(rest, false); break;
            case "enter": problem = screen.type(rest, true); break;
            case "click": problem = screen.click(rest, n, false); break;
            case "longclick": problem = screen.click(rest, n, true); break;
            case "back": screen.back(); break;
            case "allow": problem = screen.answerPermission(true); break;
            case "deny": problem = screen.answerPermission(false); break;
            case "wait": {
                if (rest.matches("\\d+[mh]")) {
                    // the phone lies unused that long: its clock jumps, the background work that falls due runs
                    Duration unused = Duration.ofMinutes(Long.parseLong(rest.substring(0, rest.length() - 1)) * (rest.endsWith("h") ? 60 : 1));
                    shadowOf(WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).handler.getLooper()).idleFor(unused);
                    screen.clock = System.currentTimeMillis();
                    break;
                }
                long millis = (long) (1000 * (rest.isEmpty() ? 1 : Double.parseDouble(rest)));
                screen.settle(millis, millis);
                return null;
            }
            case "screen": break;
            case "screenshot": screen.screenshot(new File(rest)); return "saved " + new File(rest).getAbsolutePath();
            case "pick": problem = screen.pick(rest); break;
            case "cancel": problem = screen.pick(null); break;
            case "say": problem = screen.say(rest); break;
            case "biometric":
                if (!(rest.equals("success") ? BiometricFragment.succeed() : rest.equals("failure") ? BiometricFragment.fail()
                        : rest.equals("cancel") && BiometricFragment.cancel())) problem = "no biometric prompt waiting for success, failure or cancel";
                break;
            case "notification": {
                String[] parts = rest.split("\\s+/\\s+", 2);
                PendingIntent tap = screen == null ? null : screen.notification(parts[0], parts.length > 1 ? parts[1] : null);
                if (tap == null) return "no notification \"" + rest + "\"";
                tap.send();
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (opened != null) problem = deliver(opened);
                break;
            }
            case "intent": {
                String[] words = rest.split("\\s+");
                Intent intent = new Intent(words[0]);
                for (int i = 1; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    if (i == 1 && (eq < 0 || words[i].indexOf(':') < eq)) intent.setData(Uri.parse(words[i]));
                    else if (eq > 0) intent.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
                }
                problem = deliver(intent);
                break;
            }
            case "launch": {
                Context context = RuntimeEnvironment.getApplication();
                if (controller != null) return "GuruMail is already on screen";
                launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                break;
            }
            case "oauth": {
                // the provider's redirect after EMAIL signed in there: OAUTH_COMPLETE with an AppAuth authorization response
                String[] words = rest.split("\\s+");
                if (words[0].equals("cancel")) {
                    problem = deliver(new Intent("com.rallavia.gurumail.OAUTH_COMPLETE_CANCEL"));
                    break;
                }
                if (words.length != 2 || !words[0].matches("yahoo|aol|microsoft")) return "oauth yahoo|aol|microsoft EMAIL, or oauth cancel";
                if (hosts.mail.getManagers().getUserManager().getUserByEmail(words[1]) == null) return "no user " + words[1] + " in the data file";
                JSONObject request = new JSONObject().put("clientId", "").put("nonce", hosts.web.secret()).put("codeVerifier", hosts.web.secret())
                        .put("redirectUri", words[0].equals("microsoft") ? "msauth://com.rallavia.gurumail/5HWKXaq4N8BE4+sodptTfFH+kYM="
                                : "com.rallavia.gurumail:/oauth2redirect");
                problem = deliver(new Intent("com.rallavia.gurumail.OAUTH_COMPLETE").putExtra("provider", words[0]).putExtra("email", words[1])
                        .putExtra(AuthorizationResponse.EXTRA_RESPONSE, new JSONObject().put("request", request)
                                .put("code", hosts.web.code(words[1])).toString()));
                break;
            }
            case "token": {
                // the provider's token endpoint answers the app's waiting AppAuth token request
                List<AuthorizationService.TokenCall> calls;
                synchronized (AuthorizationService.pending) {
                    calls = new ArrayList<>(AuthorizationService.pending);
                }
                if (calls.isEmpty()) return "no token request waiting";
                for (AuthorizationService.TokenCall call : calls) {
                    String token = rest.isEmpty() ? hosts.exchange(call.request.authorizationCode) : rest;
                    if (rest.equals("cancel")) {
                        call.cancel();
                    } else if (token == null) {
                        problem = "the stand-in issued no code " + call.request.authorizationCode;
                    } else {
                        call.complete(token, null, null, System.currentTimeMillis() + 3600000L);
                    }
                }
                break;
            }
            case "google": {
                // Google's consent screen returns to the app's request 913
                Intent data = null;
                if (!rest.equals("cancel")) {
                    String token = hosts.token(rest);
                    if (token == null) return "google EMAIL (a user of the data file), or google cancel";
                    ArrayList<String> scopes = new ArrayList<>(List.of("openid", "email", "profile", "https://mail.google.com/"));
                    data = new Intent().putExtra(SignInClient.EXTRA_RESULT, new SignInResult(rest, token, null, scopes, null, null, null));
                }
                shadowOf(controller.get()).callOnActivityResult(913, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            }
            default: return "commands: type FIELD VALUE, enter FIELD, click TEXT [#n], longclick TEXT [#n], back, allow, deny, wait [SECONDS|Nm|Nh], screen, "
                    + "screenshot FILE.png, pick FILE, cancel, say WORDS, biometric success|failure|cancel, notification TEXT [/ BUTTON], "
                    + "intent ACTION [URI] [NAME=VALUE…], launch, oauth yahoo|aol|microsoft EMAIL, oauth cancel, token [TOKEN|cancel], "
                    + "google EMAIL|cancel";
        }
        screen.settle(1000, 20000);
        return problem;
    }
}
