/*
 * Holds one mutable, non-volatile boolean that code sharing the instance can read and set.
 */
package app.ui;

public final class FlagHolder {
	public boolean checked;
}
