/*
 * Tests elements in three ways chosen by kind. Kinds 0 and 1 match an AccountMessage whose account
 * name and message id both equal the held values, ignoring case. As a side effect they drop a
 * matched message from the activity's messageAccounts, so a filtering pass keeps that map in step.
 * Kind 2 tests a MailMessage against a map of pending read receipts.
 */
package app.ui;

import android.content.Context;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.ReadReceipt;

import java.util.HashMap;
import java.util.function.Predicate;

public final class MessageMatchPredicate implements Predicate {
	public final int kind;
	// modes 0 and 1: the activity; mode 2: the pending receipts map
	public final Object owner;
	public final String account;
	// modes 0 and 1: the message id; mode 2: the context
	public final Object extra;

	/**
	 * Callers pass 0 or 1 here, because the default branch casts owner and extra to the other
	 * constructor's types.
	 */
	public MessageMatchPredicate(MainActivity activity, String account, String messageId, int kind) {
		this.kind = kind;
		this.owner = activity;
		this.account = account;
		this.extra = messageId;
	}

	public MessageMatchPredicate(String account, HashMap receipts, Context context) {
		this.kind = 2;
		this.account = account;
		this.owner = receipts;
		this.extra = context;
	}

	@Override
	public boolean test(Object value) {
		switch (kind) {
			case 0: {
				MainActivity activity = (MainActivity) this.owner;
				String messageId = (String) extra;
				AccountMessage accountMessage = (AccountMessage) value;
				boolean matches = account.equalsIgnoreCase(accountMessage.accountName)
					&& messageId.equalsIgnoreCase(accountMessage.message.messageId);
				if (matches) {
					activity.messageAccounts.remove(accountMessage.message);
				}
				return matches;
			}
			case 1: {
				MainActivity activity = (MainActivity) this.owner;
				String messageId = (String) extra;
				AccountMessage accountMessage = (AccountMessage) value;
				boolean matches = account.equalsIgnoreCase(accountMessage.accountName)
					&& messageId.equalsIgnoreCase(accountMessage.message.messageId);
				if (matches) {
					activity.messageAccounts.remove(accountMessage.message);
				}
				return matches;
			}
			default: {
				HashMap receipts = (HashMap) owner;
				Context context = (Context) extra;
				// The key is built from the account and the message. The message passes only if
				// the map holds a value under that key and ReadReceipt still reports it pending.
				String receiptKey = ReadReceipt.receiptKey(account, (MailMessage) value);
				String pending = (String) receipts.get(receiptKey);
				return pending != null && ReadReceipt.isReceiptPending(context, receiptKey, pending);
			}
		}
	}
}
