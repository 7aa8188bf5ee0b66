/*
 * Predicate over messages, selected by kind, that mostly builds a key with
 * MainActivity.buildCacheKey from an account and the message and checks whether the captured
 * HashSet contains it. Code 0 works on AccountMessage entries and checks the activity's
 * activeKeys. Any code above 5 treats the captured value as an account email String and asks
 * ReadReceipt.isReceiptActive.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.ReadReceipt;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Predicate;

public final class SetMatchFilter implements Predicate {

  public final int kind;
  public final MainActivity activity;
  public final Serializable set;

  public SetMatchFilter(MainActivity activity, Serializable set, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.set = set;
  }

  @Override
  public final boolean test(Object candidate) {
    int function = kind;
    boolean recognized = false;
    switch (function) {
      case 0:
        {
          MainActivity activity1 = activity;
          HashSet required2 = (HashSet) set;
          AccountMessage badged1 = (AccountMessage) candidate;
          // True for an entry whose lowercased account name is absent from the set, or for a read
          // message while multiInboxKey is MULTI_UNREAD. Only otherwise does the entry's cache key
          // decide, looked up in activeKeys, not the set. The set must hold lowercase names.
          if (!required2.contains(badged1.accountName.toLowerCase(Locale.ROOT))
              || "MULTI_UNREAD".equals(activity1.multiInboxKey) && !badged1.message.unread)
            recognized = true;
          else recognized = activity1.activeKeys.contains(MainActivity.buildCacheKey(badged1.accountName, badged1.message));
          break;
        }
      case 1:
        {
          MainActivity activity3 = activity;
          HashSet required3 = (HashSet) set;
          MailMessage badged2 = (MailMessage) candidate;
          String account;
          // In a multi-folder view the account comes from the per-message map, otherwise from the
          // activity's single account. A message missing from the map gives null and never
          // matches. Code 2 does the same.
          if (activity3.isMultiFolder()) account = activity3.messageAccounts.get(badged2);
          else account = activity3.accountEmail;
          if (account != null && required3.contains(MainActivity.buildCacheKey(account, badged2))) recognized = true;
          else recognized = false;
          break;
        }
      case 2:
        {
          MainActivity activity4 = activity;
          HashSet required4 = (HashSet) set;
          MailMessage badged3 = (MailMessage) candidate;
          String account;
          if (activity4.isMultiFolder()) account = activity4.messageAccounts.get(badged3);
          else account = activity4.accountEmail;
          if (account != null && required4.contains(MainActivity.buildCacheKey(account, badged3))) recognized = true;
          else recognized = false;
          break;
        }
      case 3:
        {
          MainActivity activity5 = activity;
          HashSet required5 = (HashSet) set;
          MailMessage badged4 = (MailMessage) candidate;
          // Codes 3 to 5 always build the key from the activity's current account, with no
          // multi-folder lookup.
          if (required5.contains(MainActivity.buildCacheKey(activity5.accountEmail, badged4)))
            recognized = true;
          else recognized = false;
          break;
        }
      case 4:
        {
          MainActivity activity6 = activity;
          HashSet required6 = (HashSet) set;
          MailMessage badged5 = (MailMessage) candidate;
          if (required6.contains(MainActivity.buildCacheKey(activity6.accountEmail, badged5)))
            recognized = true;
          else recognized = false;
          break;
        }
      case 5:
        {
          MainActivity activity7 = activity;
          HashSet required7 = (HashSet) set;
          MailMessage badged6 = (MailMessage) candidate;
          if (required7.contains(MainActivity.buildCacheKey(activity7.accountEmail, badged6)))
            recognized = true;
          else recognized = false;
          break;
        }
      default:
        {
          MainActivity activity2 = activity;
          // Here the captured value is a String account email, not a HashSet.
          String accountEmail1 = (String) set;
          MailMessage message2 = (MailMessage) candidate;
          activity2.getClass();
          return ReadReceipt.isReceiptActive(activity2, accountEmail1, message2);
        }
    }
    return recognized;
  }
}
