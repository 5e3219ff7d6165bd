// Stand-in of the Bukkit server API (stubs/): a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
