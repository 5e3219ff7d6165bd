// Stand-in of the Bukkit server API (stubs/): hands events to the registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

	// Keeps every @EventHandler method of the listener
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Public only; Bukkit also registers non-public declared handlers.
		for(Method m : listener.getClass().getMethods())
			if(m.isAnnotationPresent(EventHandler.class)) handlers.put(m, listener);
	}

	// Calls each handler whose parameter takes the event
	public void callEvent(Object event) throws Exception {
		for(Map.Entry<Method, Listener> e : handlers.entrySet())
			if(e.getKey().getParameterTypes()[0].isInstance(event)) e.getKey().invoke(e.getValue(), event);
	}
}
