/*
 * Validates the manual account form and, only if every check passes, starts the account setup.
 * run() reads and trims the text fields, parses both ports, and checks the email, host names, port
 * range and password. On success it builds an AccountConfig, looks up any saved config for the
 * same email, and hands a MailAccountTask and an InboxLoadTask to showSendProgress. Both tasks
 * share one AtomicReference, which InboxLoadTask later reads as the loaded message list.
 */
package app.ui;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class AccountFormSubmitter implements Runnable
{
   public final MainActivity activity;
   
   public final EditText emailField;
   public final EditText hostField;
   public final EditText serverField;
   public final EditText imapUserField;
   public final EditText smtpUserField;
   public final EditText passwordField;
   public final EditText smtpPasswordField;
   public final EditText incomingPortField;
   public final EditText outgoingPortField;
   
   public final Spinner securitySpinner;
   
   public AccountFormSubmitter(MainActivity activity,EditText emailField,EditText hostField,EditText serverField,EditText imapUserField,EditText smtpUserField,EditText passwordField,EditText smtpPasswordField,EditText incomingPortField,EditText outgoingPortField,Spinner securitySpinner)
   {
      this.activity = activity;
      this.emailField = emailField;
      this.hostField = hostField;
      this.serverField = serverField;
      this.imapUserField = imapUserField;
      this.smtpUserField = smtpUserField;
      this.passwordField = passwordField;
      this.smtpPasswordField = smtpPasswordField;
      this.incomingPortField = incomingPortField;
      this.outgoingPortField = outgoingPortField;
      this.securitySpinner = securitySpinner;
   }

   @Override
   public void run()
   {
      EditText outgoingPortField = this.outgoingPortField;
      EditText incomingPortField = this.incomingPortField;
      
      ExecutorService executor = MainActivity.backgroundExecutor3;
    
      MainActivity activity = this.activity;
      
      // Addresses, hosts and user names are trimmed, but the two passwords are read untrimmed, so
      // leading or trailing spaces stay part of the password.
      String email = emailField.getText().toString().trim();
      String incomingHost = hostField.getText().toString().trim();
      String outgoingHost = serverField.getText().toString().trim();
      String imapUser = imapUserField.getText().toString().trim();
      String smtpUser = smtpUserField.getText().toString().trim();
      String password = passwordField.getText().toString();
      String smtpPassword = smtpPasswordField.getText().toString();
      int incomingPort;
      int outgoingPort;
      
      try
      {
         // Empty or non-numeric text throws here. That path shows its own toast and returns before
         // any other check runs, so it never reaches the validation toast below.
         incomingPort = Integer.parseInt(incomingPortField.getText().toString().trim());
         outgoingPort = Integer.parseInt(outgoingPortField.getText().toString().trim());
      }
      catch (NumberFormatException exception)
      {
         Toast.makeText(activity,2131624220,Toast.LENGTH_LONG).show();
            
         return;
      }
         
      // A host must start with a letter or digit, followed by up to 252 letters, digits, dots or
      // hyphens (1 to 253 characters), and must not end in a dot. For example, "-mail" and
      // "mail.host." both fail. A port such as 0 parses fine but fails the 1..65535 range check.
      if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || !incomingHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") || incomingHost.endsWith(".") || !outgoingHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") || outgoingHost.endsWith(".") || incomingPort < 1 || incomingPort > 65535 || outgoingPort < 1 || outgoingPort > 65535 || password.isEmpty())
      {
         Toast.makeText(activity,2131624219,Toast.LENGTH_LONG).show();
      }
      else
      {
         // The secure flag is true only when the spinner is at position 1. An empty IMAP or SMTP
         // user falls back to the email, and an empty SMTP password falls back to the main
         // password.
         AccountConfig account = new AccountConfig("Manuale",incomingHost,incomingPort,outgoingHost,outgoingPort,securitySpinner.getSelectedItemPosition() == 1,false,imapUser.isEmpty() ? email : imapUser,smtpUser.isEmpty() ? email : smtpUser,smtpPassword.isEmpty() ? password : smtpPassword,false);
         
         // The key is the email lower-cased with Locale.ROOT, so "User@Host" and "user@host" find
         // the same saved config whatever the device locale. The result is null when none is
         // saved.
         AccountConfig config2 = (AccountConfig)AccountRegistry.accountMap.get(email.trim().toLowerCase(Locale.ROOT));
         
         // The reference starts empty. InboxLoadTask treats a null value as an empty message list.
         AtomicReference finalReference = new AtomicReference();
         
         MailAccountTask mailAccountTask = new MailAccountTask(activity,email,account,password,finalReference,config2);
         InboxLoadTask inboxLoadTask = new InboxLoadTask(activity,email,password,finalReference,1);
         
         activity.showSendProgress(mailAccountTask,inboxLoadTask,null,null);
      }
   }
}
