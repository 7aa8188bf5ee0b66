/*
 * IntFunction that creates a String array of the requested length, in the form Stream.toArray
 * expects. Every mode, listed or not, returns the same kind of array.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.IntFunction;

public final class StringArrayFactory
implements IntFunction {
    public final int mode;

    public StringArrayFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(int length) {
        switch (this.mode) {
            default: {
                return new String[length];
            }
            case 2: {
                return new String[length];
            }
            case 1: {
                return new String[length];
            }
            case 0: 
        }
        return new String[length];
    }
}
