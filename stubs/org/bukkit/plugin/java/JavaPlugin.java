// Stand-in of the Bukkit server API (stubs/): the base of a plugin, given its name and server on load.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {

	private String name = null;
	private Server server = null;
	private boolean enabled = false;

	// Called by the server that loads the plugin
	public void init(String name, Server server) {
		this.name = name;
		this.server = server;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		// Under plugins in the working directory; Bukkit uses the jar's own folder.
		return new File("plugins", name);
	}

	// A file from the plugin's own jar, null when it has none
	public InputStream getResource(String file) {
		return getClass().getClassLoader().getResourceAsStream(file);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if(this.enabled == enabled) return;
		this.enabled = enabled;
		if(enabled) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}
}
