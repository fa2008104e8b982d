/*
 * Stand-in for androidx.core's IconCompat, which isn't served here: only the members that the
 * notification code calls. Type 1 is a bitmap icon (held in b), type 2 a resource icon.
 */
package androidx.core.graphics.drawable;

public class IconCompat {
   private final int type;
   private int resId;
   public Object b;

   public IconCompat(int type) {
      this.type = type;
   }

   public static IconCompat b(int resId) {
      IconCompat icon = new IconCompat(2);
      icon.resId = resId;
      return icon;
   }

   public int d() {
      return this.type;
   }

   public int c() {
      return this.resId;
   }
}
