/*
 * Mutable holder that pairs an attempt counter with a failure flag and has no logic of its own.
 */
package app.ui;

public final class RetryState {

    public int attempts;
    public boolean failed;

}
