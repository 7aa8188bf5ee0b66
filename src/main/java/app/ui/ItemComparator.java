package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class ItemComparator implements Comparator {
   public final int kind;

   public ItemComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.kind) {
      case 0: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).timestamp.compareTo(left.timestamp);
      }
      case 1: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).timestamp.compareTo(left.timestamp);
      }
      case 2: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).timestamp.compareTo(left.timestamp);
      }
      case 3: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).timestamp.compareTo(left.timestamp);
      }
      case 4: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.message.timestamp), Long.parseLong(left.message.timestamp));
      }
      case 5: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return right.message.timestamp.compareTo(left.message.timestamp);
      }
      case 6: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.timestamp), Long.parseLong(left.timestamp));
      }
      case 7: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.message.timestamp), Long.parseLong(left.message.timestamp));
      }
      case 8: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(left.timestamp), Long.parseLong(right.timestamp));
      }
      case 9: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.message.timestamp), Long.parseLong(left.message.timestamp));
      }
      case 10: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.timestamp), Long.parseLong(left.timestamp));
      }
      case 11: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.message.timestamp), Long.parseLong(left.message.timestamp));
      }
      case 12: {
         MessageEntry left = (MessageEntry)first;
         MessageEntry right = (MessageEntry)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.message.timestamp), Long.parseLong(left.message.timestamp));
      }
      case 13: {
         JSONObject left = (JSONObject)first;
         JSONObject right = (JSONObject)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(right.optLong("used", 0L), left.optLong("used", 0L));
      }
      case 14: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         ExecutorService executor = MainActivity.backgroundExecutor3;
         return Long.compare(Long.parseLong(right.timestamp), Long.parseLong(left.timestamp));
      }
      default: {
         // Shorter arrays sort first; equal lengths compare byte by byte.
         byte[] left = (byte[])first;
         byte[] right = (byte[])second;
         if(left.length == right.length) {
            for(int index = 0; index < left.length; index++) {
               byte leftByte = left[index];
               byte rightByte = right[index];
               if(leftByte != rightByte) {
                  return leftByte - rightByte;
               }
            }
            return 0;
         }
         return left.length - right.length;
      }
      }
   }
}
