package app.ui;

import com.rallavia.gurumail.MailWatch;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

public final class MailWatchCondition implements BooleanSupplier {
    public final MailWatch mailWatch;
    public final MailCache accountState;

    public MailWatchCondition(MailWatch mailWatch, MailCache accountState) {
        this.mailWatch = mailWatch;
        this.accountState = accountState;
    }

    @Override
    public final boolean getAsBoolean() {
        ReentrantLock lock = MailWatch.workLock;
        return !mailWatch.isStopped() && accountState.hasNotificationSecret();
    }
}
