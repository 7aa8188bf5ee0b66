/*
 * Predicate that filters messages in one of three ways, fixed at construction. Modes 0 and 1 match
 * a MessageRef whose folder and message id equal the stored pair, ignoring case. As a side effect
 * they remove a matched message from the activity's messageAccounts. Mode 2 matches a MailMessage
 * only if its receipt key has an entry in a map and ReadReceipt.isReceiptPending confirms that
 * entry.
 */
package app.ui;

import android.content.Context;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.ReadReceipt;

import java.util.HashMap;
import java.util.function.Predicate;

public final class ReadReceiptFilter implements Predicate {
    public final int mode;
    public final Object target;
    public final String text;
    public final Object context;

    /**
     * This constructor is used for modes 0 and 1: text holds the folder to compare, and context
     * holds the message id.
     */
    public ReadReceiptFilter(MainActivity activity, String text, String context, int mode) {
        this.mode = mode;
        this.target = activity;
        this.text = text;
        this.context = context;
    }

    public ReadReceiptFilter(String text, HashMap target, Context context) {
        // This constructor always selects mode 2, the receipt-pending check, with target as the
        // key-to-value map.
        this.mode = 2;
        this.text = text;
        this.target = target;
        this.context = context;
    }

    @Override
    public final boolean test(Object input) {
        boolean removed = false;
        Object context = this.context;
        Object target = this.target;
        String text = this.text;
        switch (mode) {
            case 0:
                MessageRef ref = (MessageRef) input;
                {
                    MainActivity activity = (MainActivity) target;
                    // getClass() throws NullPointerException here if activity is null, before any
                    // comparison is made.
                    activity.getClass();
                    if (text.equalsIgnoreCase(ref.folder) && ((String) context).equalsIgnoreCase(ref.message.messageId))
                        removed = true;
                    // Removal happens only on a match, so testing a non-matching ref leaves
                    // messageAccounts unchanged.
                    if (removed) activity.messageAccounts.remove(ref.message);
                    return removed;
                }
            case 1:
                ref = (MessageRef) input;
                {
                    MainActivity activity = (MainActivity) target;
                    activity.getClass();
                    if (text.equalsIgnoreCase(ref.folder) && ((String) context).equalsIgnoreCase(ref.message.messageId))
                        removed = true;
                    if (removed) activity.messageAccounts.remove(ref.message);
                    return removed;
                }
            default:
                MailMessage message = (MailMessage) input;
                String key = ReadReceipt.receiptKey(text, message);
                String pending = (String) ((HashMap) target).get(key);
                // A key missing from the map gives null, and the message fails without
                // isReceiptPending being called.
                return pending != null && ReadReceipt.isReceiptPending((Context) context, key, pending);
        }
    }
}
