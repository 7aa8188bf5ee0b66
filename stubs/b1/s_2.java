// Stand-in for AndroidX WorkManager's Result.Success under another R8 name (ReadReceipt): = SuccessResult.
package b1;

import app.mail.worker.SuccessResult;

public final class s_2 extends SuccessResult {
}
