/*
 * Key function for sorting JSON records, chosen by mode. Mode 1 yields !favorite, so with the
 * natural Boolean order (false first) favourites come first. Other modes above 1 yield the negated
 * "used" count, so higher counts come first. Mode 0 returns a new Object for each call.
 */
package app.ui;

import java.util.function.Function;

import org.json.JSONObject;

public final class SortingKeyFunction implements Function {
    public final int mode;

    public SortingKeyFunction(int n) {
        this.mode = n;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.mode) {
            case 0: return new Object();
            case 1: return !(((JSONObject)object).optBoolean("favorite", false));
            default: return -(((JSONObject)object).optLong("used", 0L));
        }
    }
}
