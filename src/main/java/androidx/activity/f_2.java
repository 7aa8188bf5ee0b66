/*
 * Static helpers with no shared state, each working only on its arguments. They concatenate
 * strings, map small integer codes to names or to other integers, and build one-entry or read-only
 * maps. They also check nulls and casts, build a mail header, read a boolean property, and create
 * a dialog builder and a layout. The three name tables handle 6, 6 and 18 codes, and `b`, `c` and
 * `d` take the same 1 to 18 range as `E`. Unknown codes give the string "null" in the name tables,
 * but throw in the remapping tables.
 */
package androidx.activity;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import app.ui.ActivityAlertBuilder;
import com.rallavia.gurumail.MainActivity;
import com.sun.mail.util.PropUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.InternetHeaders;

public abstract class f_2 {

    /**
     * Wraps context and parent in an ActivityAlertBuilder and sets the title from a resource id,
     * so callers get a builder they can keep chaining.
     */
    public static AlertDialog.Builder f(MainActivity context, MainActivity parent, int titleResId) {
        return new ActivityAlertBuilder(context, parent).setTitle(titleResId);
    }

    public static LinearLayout g(MainActivity context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * Unlike `l`, a null first argument throws NullPointerException here, because the
     * StringBuilder constructor rejects null.
     */
    public static String A(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    /**
     * getClass makes a null argument throw NullPointerException. Any other object gets back a
     * fresh ClassCastException for the caller to throw.
     */
    public static ClassCastException h(Object object) {
        object.getClass();
        return new ClassCastException();
    }

    /**
     * Interleaves the parts as head, first, tail, second; i(3, 7, "x=", ", y=") gives "x=3, y=7".
     */
    public static String i(int first, int second, String head, String tail) {
        return new StringBuilder(head).append(first).append(tail).append(second).toString();
    }

    public static String j(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Appends the resolved resource string to the caller's builder, so that builder is changed as
     * well as read.
     */
    public static String k(MainActivity context, int resId, StringBuilder builder) {
        builder.append(context.getString(resId));
        return builder.toString();
    }

    /**
     * Plain `+` turns a null operand into the text "null" instead of throwing.
     */
    public static String l(String a, String b) {
        return a + b;
    }

    public static String m(String a, String b, String c) {
        return a + b + c;
    }

    public static String B(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Changes the caller's builder: both strings stay appended after the call.
     */
    public static String n(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder o(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder p(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /**
     * Codes outside 1 to 6 return the four-letter string "null", not a null reference.
     */
    public static String C(int constant) {
        switch (constant) {
            case 1:
                return "NOT_REQUIRED";
            case 2:
                return "CONNECTED";
            case 3:
                return "UNMETERED";
            case 4:
                return "NOT_ROAMING";
            case 5:
                return "METERED";
            case 6:
                return "TEMPORARILY_UNMETERED";
            default:
                return "null";
        }
    }

    /**
     * Returns a mutable HashMap holding exactly one entry; `r` does the same for the other value
     * type.
     */
    public static HashMap q(Class key, typemap.TypeEntry value) {
        HashMap result = new HashMap();
        result.put(key, value);
        return result;
    }

    public static HashMap r(Class key, typebind.TypeBinding value) {
        HashMap result = new HashMap();
        result.put(key, value);
        return result;
    }

    /**
     * Copies before wrapping, so later changes to source do not show in the returned read-only
     * map.
     */
    public static Map s(HashMap source) {
        return Collections.unmodifiableMap(new HashMap(source));
    }

    /**
     * The returned entry depends only on argument, but the copy step still throws
     * NullPointerException when source is null; `u` behaves the same way.
     */
    public static typemap.TypeEntry t(HashMap source, int argument) {
        Collections.unmodifiableMap(new HashMap(source));
        return new typemap.TypeEntry(argument);
    }

    public static typebind.TypeBinding u(HashMap source, int argument) {
        Collections.unmodifiableMap(new HashMap(source));
        return new typebind.TypeBinding(argument);
    }

    public static String D(int constant) {
        switch (constant) {
            case 1:
                return "ENQUEUED";
            case 2:
                return "RUNNING";
            case 3:
                return "SUCCEEDED";
            case 4:
                return "FAILED";
            case 5:
                return "BLOCKED";
            case 6:
                return "CANCELLED";
            default:
                return "null";
        }
    }

    /**
     * Covers 18 codes, the same range that `b`, `c` and `d` accept.
     */
    public static String E(int constant) {
        switch (constant) {
            case 1:
                return "NO_ERROR";
            case 2:
                return "PROTOCOL_ERROR";
            case 3:
                return "INVALID_STREAM";
            case 4:
                return "UNSUPPORTED_VERSION";
            case 5:
                return "STREAM_IN_USE";
            case 6:
                return "STREAM_ALREADY_CLOSED";
            case 7:
                return "INTERNAL_ERROR";
            case 8:
                return "FLOW_CONTROL_ERROR";
            case 9:
                return "STREAM_CLOSED";
            case 10:
                return "FRAME_TOO_LARGE";
            case 11:
                return "REFUSED_STREAM";
            case 12:
                return "CANCEL";
            case 13:
                return "COMPRESSION_ERROR";
            case 14:
                return "CONNECT_ERROR";
            case 15:
                return "ENHANCE_YOUR_CALM";
            case 16:
                return "INADEQUATE_SECURITY";
            case 17:
                return "HTTP_1_1_REQUIRED";
            case 18:
                return "INVALID_CREDENTIALS";
            default:
                return "null";
        }
    }

    /**
     * Returns normally for any nonzero condition. Zero throws a NullPointerException whose message
     * is built from message by checks.NullChecks, with its stack trace passed through that class's
     * trimStackTrace before the throw.
     */
    public static void v(int condition, String message) {
        if (condition == 0) {
            NullPointerException exception = new NullPointerException(checks.NullChecks.nullMessage(message));
            checks.NullChecks.trimStackTrace(exception, checks.NullChecks.class.getName());
            throw exception;
        }
    }

    /**
     * True only for 3, 4 and 6. In D's numbering these are SUCCEEDED, FAILED and CANCELLED.
     */
    public static boolean a(int state) {
        return state == 3 || state == 4 || state == 6;
    }

    /**
     * Codes 2 to 6 all collapse to 1 and 18 gives -1. From 9 onward the result is the code minus
     * 4, e.g. 9 gives 5, so 4 is never returned. Anything outside 1 to 18 throws
     * NullPointerException.
     */
    public static int b(int constant) {
        switch (constant) {
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 7:
                return 2;
            case 8:
                return 3;
            case 9:
                return 5;
            case 10:
                return 6;
            case 11:
                return 7;
            case 12:
                return 8;
            case 13:
                return 9;
            case 14:
                return 10;
            case 15:
                return 11;
            case 16:
                return 12;
            case 17:
                return 13;
            case 18:
                return -1;
            default:
                throw null;
        }
    }

    /**
     * Only codes 1, 2 and 7 map to a non-negative value (0, 1 and 2). Every other code in 1 to 18
     * gives -1, and codes outside that range throw.
     */
    public static int c(int constant) {
        switch (constant) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
            case 4:
            case 5:
            case 6:
                return -1;
            case 7:
                return 2;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return -1;
            default:
                throw null;
        }
    }

    /**
     * A non-monotonic table: for example 5 gives 8, 11 gives 3 and 18 gives 10. Codes 1, 9 and 13
     * to 17 give -1, and out-of-range codes throw.
     */
    public static int d(int constant) {
        switch (constant) {
            case 1:
                return -1;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 4;
            case 5:
                return 8;
            case 6:
                return 9;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return -1;
            case 10:
                return 11;
            case 11:
                return 3;
            case 12:
                return 5;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return -1;
            case 18:
                return 10;
            default:
                throw null;
        }
    }

    /**
     * Maps codes 1 to 11 to key strings. Unlike the name tables, an unknown code throws
     * NullPointerException instead of returning "null".
     */
    public static String e(int constant) {
        switch (constant) {
            case 1:
                return "account_selection_token";
            case 2:
                return "account_selection_state";
            case 3:
                return "allow_multiple";
            case 4:
                return "mimetypes";
            case 5:
                return "file_ids";
            case 6:
                return "trigger_onepick";
            case 7:
                return "allow_folder_selection";
            case 8:
                return "stid";
            case 9:
                return "stids";
            case 10:
                return "stc";
            case 11:
                return "itk";
            default:
                throw null;
        }
    }

    /**
     * The headers object holds only the one header just added, so the first element of
     * getAllHeaders is that name/value pair. It is added to output as a header object, not as a
     * string.
     */
    public static void x(String name, String value, List output) {
        InternetHeaders headers = new InternetHeaders(); headers.addHeader(name, value); output.add(headers.getAllHeaders().nextElement());
    }

    /**
     * Only the copy's side effect is observable: a null source throws NullPointerException.
     */
    public static void y(HashMap source) {
        Collections.unmodifiableMap(new HashMap(source));
    }

    /**
     * Joins the three parts into the property key, e.g. "a" + "b" + ".c" gives "ab.c". It reads
     * that key as a boolean, and defaultValue applies when the key is absent.
     */
    public static boolean z(String scheme, String name, String suffix, Properties properties, boolean defaultValue) {
        return PropUtil.getBooleanProperty(properties, new StringBuilder(scheme).append(name).append(suffix).toString(), defaultValue);
    }

    /**
     * Passes only for null. Any non-null object throws ClassCastException.
     */
    public static void w(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
