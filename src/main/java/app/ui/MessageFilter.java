/*
 * Predicate whose test is picked by the kind code and compares the stored value with the
 * candidate. Codes 0, 1, 3, 5, 6 and 8 read a field of a MailMessage or AccountMessage; 2, 4, 7, 9
 * and any other code cast the candidate to String.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Predicate;

public final class MessageFilter implements Predicate {

  public final int kind;
  public final String value;

  public MessageFilter(String value, int kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public final boolean test(Object candidate) {
    int function = kind;
    String required = value;
    // The candidate is cast for each code, so a collection of the wrong element type throws
    // ClassCastException.
    switch (function) {
      case 0:
        {
          return required.equals(((MailMessage) candidate).messageId);
        }
      case 1:
        {
          // Keeps every message whose AttachmentWriter.messageKey differs from the value; code 6
          // behaves the same.
          return !required.equals(AttachmentWriter.messageKey((MailMessage) candidate));
        }
      case 2:
        {
          return ((String) candidate).startsWith(required);
        }
      case 3:
        {
          return required.equalsIgnoreCase(((MailMessage) candidate).address);
        }
      case 4:
        // Reversed from the prefix cases: true when the stored value ends with the candidate, e.g.
        // value "a/b.txt" and candidate "b.txt".
        return required.endsWith((String) candidate);
      case 5:
        {
          return required.equalsIgnoreCase(((AccountMessage) candidate).accountName);
        }
      case 6:
        {
          return !required.equals(AttachmentWriter.messageKey((MailMessage) candidate));
        }
      case 7:
        {
          return ((String) candidate).startsWith(required);
        }
      case 8:
        {
          return required.equalsIgnoreCase(((MailMessage) candidate).address);
        }
      case 9:
        {
          return ((String) candidate).startsWith(required);
        }
      default:
        {
          return ((String) candidate).startsWith(required);
        }
    }
  }
}
