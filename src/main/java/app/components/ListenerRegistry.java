package app.components;

public interface ListenerRegistry {
   /**
    * The registry runs the listener back when the data-collection default changes.
    */
   void register(Runnable listener);
}
