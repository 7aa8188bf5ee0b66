/*
 * Always answers true; reading AttachmentWriter.accounts first has no effect on the result.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public final class NoopCallback implements BooleanSupplier {
	@Override
	public final boolean getAsBoolean() {
		ConcurrentHashMap accounts = AttachmentWriter.accounts;
		return true;
	}
}
