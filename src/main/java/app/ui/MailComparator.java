/*
 * Picks its ordering by kind. Most kinds sort newest date first by comparing the second argument's
 * date with the first's. Kinds 0 to 3 and 5 compare the date strings directly. Kinds 4, 6, 7, 9 to
 * 12, 14 and 16 parse the dates as longs. Kind 8 alone sorts dates ascending. Kinds 13 and 15
 * order JSON objects by their used count, highest first. Any other kind orders byte arrays.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Comparator;

import org.json.JSONObject;

public final class MailComparator implements Comparator {
   public final int kind;

   public MailComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.kind) {
      case 0: {
         MailMessage left = (MailMessage)first;
         // Swapping the arguments gives descending order. String.compareTo compares character by
         // character, so the order follows the text of the date strings.
         return ((MailMessage)second).date.compareTo(left.date);
      }
      case 1: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).date.compareTo(left.date);
      }
      case 2: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).date.compareTo(left.date);
      }
      case 3: {
         MailMessage left = (MailMessage)first;
         return ((MailMessage)second).date.compareTo(left.date);
      }
      case 4: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         // With left 100 and right 200 this returns positive, so 200 sorts first. A date string
         // that is not numeric makes parseLong throw NumberFormatException out of the sort.
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
      }
      case 5: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         // Same descending order as kind 4, but on the raw strings without parsing.
         return right.message.date.compareTo(left.message.date);
      }
      case 6: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         return Long.compare(Long.parseLong(right.date), Long.parseLong(left.date));
      }
      case 7: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
      }
      case 8: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         // Arguments in natural order, so 100 sorts before 200.
         return Long.compare(Long.parseLong(left.date), Long.parseLong(right.date));
      }
      case 9: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
      }
      case 10: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         return Long.compare(Long.parseLong(right.date), Long.parseLong(left.date));
      }
      case 11: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
      }
      case 12: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
      }
      case 13: {
         JSONObject left = (JSONObject)first;
         JSONObject right = (JSONObject)second;
         // optLong yields 0 when "used" is missing or not convertible, so such entries sink to the
         // end. Used 7 sorts before used 3.
         return Long.compare(right.optLong("used", 0L), left.optLong("used", 0L));
      }
      case 14: {
         MailMessage left = (MailMessage)first;
         MailMessage right = (MailMessage)second;
         return Long.compare(Long.parseLong(right.date), Long.parseLong(left.date));
      }
      // 15 and 16: the numbers this version's callers use (ConversationTask stickers, MainTask unified results)
      case 15: {
         JSONObject left = (JSONObject)first;
         JSONObject right = (JSONObject)second;
         // Same used-count ordering as kind 13.
         return Long.compare(right.optLong("used", 0L), left.optLong("used", 0L));
      }
      case 16: {
         AccountMessage left = (AccountMessage)first;
         AccountMessage right = (AccountMessage)second;
         return Long.compare(Long.parseLong(right.message.date), Long.parseLong(left.message.date));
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
                  // Bytes are signed, so 0x80 (-128) sorts before 0x01. The difference of two
                  // bytes always fits an int.
                  return leftByte - rightByte;
               }
            }
            return 0;
         }
         // Both lengths are non-negative ints, so their difference cannot overflow. A 3-byte array
         // sorts before a 5-byte one.
         return left.length - right.length;
      }
      }
   }
}
