/*
 * Thread factory that gives each new thread the priority fixed at construction. Thread.setPriority
 * rejects values outside MIN_PRIORITY to MAX_PRIORITY.
 */
package app.util;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
   public final int priority;

   public PriorityThreadFactory(int priority) {
      this.priority = priority;
   }

   @Override
   public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setPriority(this.priority);
      return thread;
   }
}
