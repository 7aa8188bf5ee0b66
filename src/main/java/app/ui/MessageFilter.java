package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;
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
    switch (function) {
      case 0:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return required.equals(((MailMessage) candidate).messageId);
        }
      case 1:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return !required.equals(AttachmentWriter.messageKey((MailMessage) candidate));
        }
      case 2:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return ((String) candidate).startsWith(required);
        }
      case 3:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return required.equalsIgnoreCase(((MailMessage) candidate).address);
        }
      case 4:
        return required.endsWith((String) candidate);
      case 5:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return required.equalsIgnoreCase(((AccountMessage) candidate).accountName);
        }
      case 6:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return !required.equals(AttachmentWriter.messageKey((MailMessage) candidate));
        }
      case 7:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return ((String) candidate).startsWith(required);
        }
      case 8:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return required.equalsIgnoreCase(((MailMessage) candidate).address);
        }
      case 9:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return ((String) candidate).startsWith(required);
        }
      default:
        {
          ExecutorService executor = MainActivity.backgroundExecutor3;
          return ((String) candidate).startsWith(required);
        }
    }
  }
}
