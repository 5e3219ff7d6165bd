// Stand-in of the Bukkit server (stubs/): no game, only what the plugin calls, and a console that
// reads lines from standard input to play players, their items and clicks (README.md lists them).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.EnchantmentWrapper;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A class with a console main and test hooks, where Bukkit's Server is an interface the server
 * software implements.
 */
public class Server {

	private List<Player> players = new ArrayList<Player>();
	private PluginManager pluginManager = new PluginManager();
	private CommandSender console = new CommandSender("console");
	private JavaPlugin plugin = null;
	private Map<String, Map<String, String>> commands = null;

	// Starts with the plugin jar named first, reads console lines until stop
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = new Server();
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.line(line.trim());
			} catch(Exception e) {
				System.out.println("Error: " + e);
			}
		}
		server.stop();
	}

	// Reads the loader's plugin.yml, creates its main class and enables it
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = (Map<String, Map<String, String>>) yml.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) yml.get("name"), this);
		plugin.setEnabled(true);
	}

	public void stop() {
		plugin.setEnabled(false);
	}

	// One console line
	public void line(String line) throws Exception {
		String[] w = line.split(" +");
		if(w[0].startsWith("/")) {
			command(console, line.substring(1));
			return;
		}
		if(w[0].equals("join")) {
			players.add(new Player(w[1]));
			return;
		}
		if(w[1].startsWith("/")) {
			command(getPlayer(w[0]), line.substring(line.indexOf('/') + 1));
			return;
		}
		Player player = getPlayer(w[1]);
		switch(w[0]) {
		case "op": player.setOp(true); break;
		case "perm": player.addPermission(w[2]); break;
		case "hold": player.setHeldSlot(Integer.parseInt(w[2])); break;
		case "enchant": player.getItemInHand().addUnsafeEnchantment(new EnchantmentWrapper(Integer.parseInt(w[2])), Integer.parseInt(w[3])); break;
		case "give":
			ItemStack item = new ItemStack(Material.matchMaterial(w[2]), Integer.parseInt(w[3]));
			if(w.length > 4) item.setDurability(Short.parseShort(w[4]));
			player.getInventory().addItem(item);
			break;
		case "inv":
			ItemStack[] items = player.getInventory().getContents();
			for(int i = 0; i < items.length; i++) if(items[i] != null) System.out.println(player.getName() + " slot " + i + ": " + items[i]);
			break;
		case "click":
			Block above = new Block((w.length > 4 ? Material.matchMaterial(w[4]) : Material.AIR).getId(), Byte.parseByte(w[3]), null);
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.valueOf(w[2]), new Block(Material.STONE.getId(), (byte) 0, above)));
			break;
		default: System.out.println("Unknown line: " + line);
		}
	}

	// A plugin's command goes to onCommand, and false prints its usage
	private void command(CommandSender sender, String text) {
		String[] w = text.split(" +");
		Map<String, String> command = commands.get(w[0].toLowerCase());
		if(command == null || !plugin.isEnabled()) sender.sendMessage("Unknown command");
		else if(!plugin.onCommand(sender, new Command(w[0].toLowerCase()), w[0], Arrays.copyOfRange(w, 1, w.length)))
			sender.sendMessage(command.get("usage").replace("<command>", w[0]));
	}

	/**
	 * Only a whole name, ignoring case, is found here; Bukkit's getPlayer also accepts the start
	 * of an online player's name.
	 */
	public Player getPlayer(String name) {
		for(Player p : players) if(p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	// An exact name alone, else every player whose name holds the text
	public List<Player> matchPlayer(String text) {
		List<Player> found = new ArrayList<Player>();
		for(Player p : players) {
			if(p.getName().equalsIgnoreCase(text)) return Arrays.asList(p);
			if(p.getName().toLowerCase().contains(text.toLowerCase())) found.add(p);
		}
		return found;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
