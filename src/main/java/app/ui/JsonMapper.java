/*
 * Maps a value by action code: code 0 gives the inverse of a JSON object's favorite flag and code
 * 1 its negated used count, with missing fields read as false and 0. Any other code returns a new
 * object for every input.
 */
package app.ui;

import java.util.function.Function;

import org.json.JSONObject;

// delegate: Function<T, R> = java.util.function.Function
public final class JsonMapper implements Function {
    public final int action;

    public JsonMapper(int action) {
        this.action = action;
    }

    @Override
    public final Object apply(Object var) {
        switch (action) {
            case 0: {
                JSONObject o = (JSONObject) var;
                return !o.optBoolean("favorite", false);
            }
            case 1: {
                JSONObject o = (JSONObject) var;
                return -o.optLong("used", 0);
            }
            default: {
                // Un oggetto nuovo e distinto per ogni chiave.
                return new Object();
            }
        }
    }
}
