package app.ui;

import android.content.Context;

import com.rallavia.gurumail.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.json.JSONObject;

public abstract class SmtpDiagnostics {
    public static final ConcurrentHashMap lockByAccount = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap.KeySetView activeAccounts = ConcurrentHashMap.newKeySet();

    public static String statusSummary(Context context, String str) {
        JSONObject loadState = loadState(context, str);
        boolean optBoolean = loadState.optBoolean("paused", false);
        String string = context.getString(optBoolean ? R.string.smtp_paused : R.string.smtp_ready);
        String optString = loadState.optString("lastError", "Nessun errore registrato");
        String optString2 = loadState.optString("code", "—");
        long optLong = loadState.optLong("lastAttempt", 0L);
        String string2 = optLong == 0 ? context.getString(R.string.unknown) : DateFormat.getDateTimeInstance().format(new Date(optLong));
        int optInt = loadState.optInt("attemptsLastHour", 0);
        String string3 = optBoolean ? context.getString(R.string.smtp_paused_next_step, context.getString(R.string.smtp_guard_yahoo_paused)) : context.getString(R.string.smtp_yahoo_guard_info);
        return context.getString(R.string.smtp_status_summary, str, string, optString, optString2, string2, Integer.valueOf(optInt), string3);
    }

    public static void runGuardedSend(Context context, String str, boolean z, SendAction sendAction) throws NetworkException, IOException, MessagingException {
        String normalizeAddress = normalizeAddress(str);
        synchronized (lockByAccount.computeIfAbsent(normalizeAddress, new JsonMapper(2))) {
            if (!z) {
                if (isPaused(context, str)) {
                    throw new NetworkException(context.getString(R.string.smtp_guard_yahoo_paused));
                }
            } else if (isPaused(context, str)) {
                // A paused account may be retried only after a day has passed since the last failure
                JSONObject loadState = loadState(context, str);
                long j = 0;
                if (loadState.optBoolean("paused", false)) {
                    long optLong = loadState.optLong("lastFailure", 0L);
                    long j2 = 86400000L;
                    if (optLong > 0) {
                        j2 = Math.max(0L, 86400000L - (System.currentTimeMillis() - optLong));
                    }
                    j = j2;
                }
                if (j > 0) {
                    throw new NetworkException(context.getString(R.string.smtp_guard_yahoo_paused));
                }
            }
            JSONObject loadState2 = loadState(context, str);
            long currentTimeMillis = System.currentTimeMillis();
            long optLong2 = loadState2.optLong("windowStart", 0L);
            int optInt = loadState2.optInt("attemptsLastHour", 0);
            if (optLong2 == 0 || currentTimeMillis - optLong2 >= 3600000L || currentTimeMillis < optLong2) {
                optLong2 = currentTimeMillis;
                optInt = 0;
            }
            try {
                loadState2.put("lastAttempt", currentTimeMillis).put("windowStart", optLong2).put("attemptsLastHour", optInt + 1).put("status", "connecting");
                saveState(context, str, loadState2);
            } catch (Exception unused) {
            }
            try {
                sendAction.run();
                recordSuccess(context, str, z);
            } catch (Exception e) {
                recordFailure(context, str, e);
                throw e;
            }
        }
    }

    public static boolean isAuthRateLimited(Throwable th) {
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
        while (th != null && newSetFromMap.add(th)) {
            String upperCase = String.valueOf(th.getMessage()).toUpperCase(Locale.ROOT);
            if (upperCase.contains("AUTH005") || (upperCase.contains("535") && upperCase.contains("TOO MANY BAD AUTH ATTEMPTS"))) {
                return true;
            }
            Throwable cause = th.getCause();
            if (cause == null && (th instanceof MessagingException)) {
                cause = ((MessagingException) th).getNextException();
            }
            th = cause;
        }
        return false;
    }

    public static boolean isPaused(Context context, String str) {
        return isYahooAddress(str) && loadState(context, str).optBoolean("paused", false);
    }

    public static boolean isYahooAddress(String str) {
        if (str == null) {
            return false;
        }
        int lastIndexOf = str.lastIndexOf(64);
        if (lastIndexOf < 0 || lastIndexOf == str.length() - 1) {
            return false;
        }
        String lowerCase = str.substring(lastIndexOf + 1).trim().toLowerCase(Locale.ROOT);
        return lowerCase.startsWith("yahoo.") || lowerCase.equals("ymail.com") || lowerCase.equals("rocketmail.com");
    }

    public static String prefsKey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(normalizeAddress(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(b & 255)));
            }
            return "account_" + sb;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String normalizeAddress(String str) {
        return str == null ? "" : str.trim().toLowerCase(Locale.ROOT);
    }

    public static void recordFailure(Context context, String str, Exception exc) {
        JSONObject loadState = loadState(context, str);
        boolean isYahooAddress = isYahooAddress(str);
        boolean z = false;
        if (isYahooAddress) {
            Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
            Throwable th = exc;
            while (true) {
                if (th == null || !newSetFromMap.add(th)) {
                    break;
                }
                String upperCase = String.valueOf(th.getMessage()).toUpperCase(Locale.ROOT);
                if (th instanceof AuthenticationFailedException) {
                    z = true;
                    break;
                } else if (upperCase.contains("535") || upperCase.contains("AUTHENTICATION FAILED")) {
                    z = true;
                    break;
                } else {
                    Throwable cause = th.getCause();
                    th = cause == null && (th instanceof MessagingException) ? ((MessagingException) th).getNextException() : cause;
                }
            }
        }
        try {
            loadState.put("status", z ? "paused" : "error").put("lastError", exc.getClass().getSimpleName()).put("code", z ? isAuthRateLimited(exc) ? "535 AUTH005" : "SMTP AUTH" : "").put("lastFailure", System.currentTimeMillis());
            if (z) {
                loadState.put("paused", true).put("reason", isAuthRateLimited(exc) ? "535 5.7.0 (#AUTH005)" : "SMTP authentication rejected");
            }
            saveState(context, str, loadState);
        } catch (Exception unused) {
        }
    }

    public static void recordSuccess(Context context, String str, boolean z) {
        JSONObject loadState = loadState(context, str);
        try {
            if (z) {
                loadState.put("paused", false).put("reason", "");
            }
            loadState.put("status", z ? "verified" : "sent").put("lastError", "").put("code", "");
            saveState(context, str, loadState);
        } catch (Exception unused) {
        }
    }

    public static void saveState(Context context, String str, JSONObject jSONObject) {
        context.getApplicationContext().getSharedPreferences("smtp_diagnostics", 0).edit().putString(prefsKey(str), jSONObject.toString()).commit();
    }

    public static JSONObject loadState(Context context, String str) {
        try {
            return new JSONObject(context.getApplicationContext().getSharedPreferences("smtp_diagnostics", 0).getString(prefsKey(str), "{}"));
        } catch (Exception unused) {
            return new JSONObject();
        }
    }
}
