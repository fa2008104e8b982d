package app.events;

import app.components.ListenerRegistry;

/**
 * Handed in by the host that registers the plugin.
 */
public interface PluginRegistrar extends ListenerRegistry {
}
