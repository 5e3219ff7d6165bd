// Stand-in of the Bukkit server API (stubs/): whoever types a command, a player or the console.
package org.bukkit.command;

public class CommandSender {

	private String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// Printed as NAME: text, colour codes removed
	public void sendMessage(String message) {
		System.out.println(name + ": " + message.replaceAll("\u00a7.", ""));
	}
}
