/*
 * Comparator with two modes. Mode 0 orders AccountMessage wrappers by passing their inner messages
 * to a MessageComparator. Any other mode orders MailMessage objects by their date string parsed as
 * a long.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;
    public final Object inner;

    public SortComparator(Object inner, int mode) {
        this.mode = mode;
        this.inner = inner;
    }

    @Override
    public final int compare(Object first, Object second) {
        int mode = this.mode;
        Object inner = this.inner;
        switch (mode) {
            case 0:
            MessageComparator comparator = (MessageComparator) inner;
            AccountMessage left = (AccountMessage) first;
            AccountMessage right = (AccountMessage) second;
            return comparator.compare(left.message, right.message);
            default:
            // With isCleanView true the smaller date comes first, so dates 100 and 200 compare as
            // -1, and false reverses the order. A non-numeric date throws NumberFormatException.
            MainActivity mainActivity = (MainActivity) inner;
            // Timestamp order; isCleanView decides the direction.
            return Long.compare(Long.parseLong(mainActivity.isCleanView ? ((MailMessage) first).date : ((MailMessage) second).date), Long.parseLong(mainActivity.isCleanView ? ((MailMessage) second).date : ((MailMessage) first).date));
        }
    }
}
