package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Predicate;

public final class EntryFilter implements Predicate {
    public final int mode;
    public final MainActivity activity;
    public final String account;
    public final String address;

    public EntryFilter(MainActivity activity, String account, String address, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = account;
        this.address = address;
    }

    @Override
    public final boolean test(Object value) {
        switch (this.mode) {
            default: {
                // Unified list entry of this account in the conversation with `address` (replaced by a fresh fetch)
                AccountMessage entry = (AccountMessage) value;
                boolean matches = this.account.equalsIgnoreCase(entry.accountName)
                        && this.address.equalsIgnoreCase(entry.message.address);
                if (matches) {
                    this.activity.messageAccounts.remove(entry.message);
                }
                return matches;
            }
        }
    }
}
