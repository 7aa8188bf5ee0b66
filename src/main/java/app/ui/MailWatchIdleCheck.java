/*
 * Reports whether a mail watch should keep running its notification work: true only while the
 * MailWatch has not been stopped and the store still holds a notification secret.
 */
package app.ui;

import com.rallavia.gurumail.MailWatch;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

public final class MailWatchIdleCheck implements BooleanSupplier {
    public final MailWatch mailWatch;
    public final MailStore accountState;

    public MailWatchIdleCheck(MailWatch mailWatch, MailStore accountState) {
        this.mailWatch = mailWatch;
        this.accountState = accountState;
    }

    @Override
    public final boolean getAsBoolean() {
        ReentrantLock lock = MailWatch.lock;
        return !mailWatch.isStopped() && accountState.hasNotificationSecret();
    }
}
