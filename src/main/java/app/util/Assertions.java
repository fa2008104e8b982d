/*
 * Throws IllegalArgumentException, with no message, when the condition is false.
 */
package app.util;

public abstract class Assertions {
   public static void checkArgument(boolean expression) {
      if (!expression) {
         throw new IllegalArgumentException();
      }
   }
}
