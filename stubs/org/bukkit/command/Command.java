// Stand-in of the Bukkit server API (stubs/): a command from plugin.yml.
package org.bukkit.command;

public class Command {

	private String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
