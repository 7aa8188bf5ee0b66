/*
 * A Number kept as its original text and parsed again on each accessor call. Equality and hashing
 * use the text, so "1" and "1.0" are different values.
 */
package app.telemetry;

import numeric.DecimalParser;

public final class LazyNumber extends Number {
   public final String value;

   public LazyNumber(String value) {
      this.value = value;
   }

   @Override
   public final double doubleValue() {
      // Throws NumberFormatException for text Double.parseDouble rejects; a null value throws
      // NullPointerException.
      return Double.parseDouble(this.value);
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (this != other) {
         if (other instanceof LazyNumber) {
            LazyNumber that = (LazyNumber)other;
            return this.value.equals(that.value);
         }

         result = false;
      }

      return result;
   }

   @Override
   public final float floatValue() {
      return Float.parseFloat(this.value);
   }

   @Override
   public final int hashCode() {
      return this.value.hashCode();
   }

   @Override
   public final int intValue() {
      String text = this.value;

      int result;
      try {
         // Tries int first. Text within long range but not int range is narrowed by the cast to
         // its low 32 bits: "4294967297" parses as long 4294967297, which becomes int 1.
         result = Integer.parseInt(text);
      } catch (NumberFormatException intError) {
         long longValue;
         try {
            longValue = Long.parseLong(text);
         } catch (NumberFormatException longError) {
            // Text that neither parser accepts, such as "1.5", goes to DecimalParser, and that
            // result's intValue is returned.
            return DecimalParser.parse(text).intValue();
         }

         result = (int)longValue;
      }

      return result;
   }

   @Override
   public final long longValue() {
      String text = this.value;

      long result;
      try {
         result = Long.parseLong(text);
      } catch (NumberFormatException longError) {
         // Text beyond long range or with a fraction falls back to DecimalParser's longValue.
         return DecimalParser.parse(text).longValue();
      }

      return result;
   }

   @Override
   public final String toString() {
      return this.value;
   }
}
