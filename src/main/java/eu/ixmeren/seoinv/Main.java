/*
 * Bukkit plugin that saves a player's inventory to a YAML file and restores up to 36 slots from
 * it. It also shows a light-level reading when a player right-clicks a block while holding a
 * configured item. onEnable creates the inventory folder, loads settings.yml merged with the
 * bundled default.yml, and registers this class as its own event listener; onDisable writes the
 * config back. The /inv command sends save, load, del, clear and dupehand to helper methods. Each
 * helper acts on the sender or on one online player matched by name, after a permission check.
 */
package eu.ixmeren.seoinv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentWrapper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and its Listener, which is why registerEvents is passed this for both
 * arguments.
 */
public class Main extends JavaPlugin implements Listener{
		
	// Prefs
	private String pluginConfigFileName = "settings.yml";
	/**
	 * Bare name shared by the chat prefix built in pMsg and the console prefix below.
	 */
	private String pluginPref = "Seo's Inventory";
	/**
	 * Only the varargs pLog adds this prefix; a single-string pLog call logs without it.
	 */
	private String pluginPrefix = "[" + pluginPref + "] ";	
	/**
	 * Relative to the server's working directory, unlike settings.yml, which is placed under
	 * getDataFolder().
	 */
	private File pluginFolder = new File("plugins/SeoInventory");
	/**
	 * Holds one "<player name>.inv" YAML file per player.
	 */
	private File invFolder = new File(pluginFolder + File.separator + "Inventory");
	
	// Value
	private Logger logger = null;
	/**
	 * Set lazily by loadPluginConfig the first time it runs.
	 */
	private File pluginConfigFile = null;
	/**
	 * User settings with pConfDef attached as defaults; this is what gets written to disk.
	 */
	private FileConfiguration pConf = null; // changed
	/**
	 * Bundled default.yml; preConfigurePlugin reads it directly when a user value has the wrong
	 * type.
	 */
	private FileConfiguration pConfDef = null; // not changed
		
	// vars
	private Map<String, Object> settings = new HashMap<String, Object>();
	/**
	 * Filled only by preConfigurePlugin and stays false if default.yml could not be read.
	 */
	private boolean LightEnabled = false;
	/**
	 * Material id compared against the held item's type id in onPlayerInteract.
	 */
	private int LightItem = 0;
	
	// Tools
	private Server server = null;
	
	
	//====================================
	// Load/Save
	//====================================
	
	public void onEnable() {
		
		// Must be set before loadPluginConfig, because pLog writes through it.
		logger = this.getLogger();

		// init tools
		server = this.getServer(); // get server object
		// Creates the plugin folder and its Inventory subfolder together; an existing folder is
		// left as is.
		invFolder.mkdirs(); // saved inventories go here
		this.loadPluginConfig();
		
		// Events
		PluginManager pm = server.getPluginManager();
		pm.registerEvents(this, this);
	}
	
	public void onDisable() {
		// Writes back pConf so default keys merged in at load time end up in the file.
		this.savePluginConfig();
	}
	
	//
	// Config functions
	//
	
	// Load config
	private void loadPluginConfig() {
		
		// One argument, so this goes to the non-prefixed pLog overload.
		pLog("Loading configuration...");
		boolean configFound = true;
		// Resolved once under the data folder and reused by savePluginConfig.
		if(pluginConfigFile == null) {
			pluginConfigFile = new File(this.getDataFolder(), pluginConfigFileName);
		}
		if(!pluginConfigFile.exists()) {
			pLog("Configuration file missing... loading defaults...");
			configFound = false;
		}
		// A missing file yields an empty configuration, so everything then comes from the defaults
		// set below.
		pConf = YamlConfiguration.loadConfiguration(pluginConfigFile);
		// With copyDefaults on, saving writes every default key that the user file lacks.
		pConf.options().copyDefaults(true);
		// Load default config from jar
		InputStream defaultConfigStream = this.getResource("default.yml");
		if(defaultConfigStream != null) {
			pConfDef = YamlConfiguration.loadConfiguration(defaultConfigStream);
			if(!configFound) pLog("Default configuration loaded.");
			pConf.setDefaults(pConfDef);
			// Saving after setDefaults fills the file with any missing keys; on first run this
			// creates settings.yml holding all defaults.
			this.savePluginConfig();
			// Runs only when defaults exist, since its fallbacks read pConfDef.
			this.preConfigurePlugin();
		} else {
			pLog("Default configuration missing, plugin stopped. Please report this to author.");
			// preConfigurePlugin is skipped here, so LightEnabled stays false and the light check
			// never runs.
			this.setEnabled(false); // Disable plugin
		}

	}
	
	// Apply settings to plugin and load other resources
	private void preConfigurePlugin() {
		
		// Clear hashmap settings
		settings.clear();

		// A value of any other type, or a missing key, falls back to the default rather than
		// reading false.
		if(pConf.isBoolean("Light.enabled")) { // User settings
			LightEnabled = pConf.getBoolean("Light.enabled");
		} else { // Load from default
			LightEnabled = pConfDef.getBoolean("Light.enabled");
		}
		
		if(LightEnabled) {
			pLog("Light stuff enabled");
		} else {
			pLog("Light stuff disabled");
		}
		
		// getMaterialId returns -1 when the name matches no Material.
		LightItem = getMaterialId(pConf.getString("Light.item"));
		// Reads as (neither string nor int) OR no match. For example, "Light.item: nonsense" gives
		// -1, and a missing key is neither type, so both fall back to the default item.
		if(!pConf.isString("Light.item") && !pConf.isInt("Light.item") || LightItem == -1) { // Load from default
			LightItem = getMaterialId(pConfDef.getString("Light.item"));
		}
		
	}
	
	// Save config
	public void savePluginConfig() {
		// Guards calls made before loadPluginConfig has set both fields.
		if(pConf == null || pluginConfigFile == null) {
		    return;
		}
		try {
		    pConf.save(pluginConfigFile);
		} catch (IOException ex) {
			// Two arguments, so the varargs overload adds the plugin prefix.
			pLog("Could not save config, reason:\n", ex.toString());
		}
	}
		
	private int getMaterialId(String name) {
		
		Material material = Material.matchMaterial(name);
		if(material != null) {
		    // The numeric id is what onPlayerInteract compares against.
		    return material.getId();
		}
		return -1;
		
	}
	
	//====================================
	// Private tools
	//====================================

	private void pLog(String message) {
	    // Logs at INFO level with no prefix.
	    logger.info(message);
	}
	
	private void pLog(String... variables) {
	    // Joins all parts after the prefix, e.g. ("a", "b") becomes "[Seo's Inventory] ab".
	    String message = this.pluginPrefix;
	    for (String s : variables) message = message.concat(s);
		this.pLog(message);
	}
	
	private void pMsg( Player player, String message ) {
	    // Players who are offline get nothing.
	    if(!player.isOnline()) return;
	    // Layout: white brackets, yellow plugin name, then the message in aqua.
	    player.sendMessage( ChatColor.WHITE + "[" + ChatColor.YELLOW + pluginPref + ChatColor.WHITE + "] " + ChatColor.AQUA + message);
	}
	
	private void pMsg( Player player, String... variables ) {
	    if(!player.isOnline()) return;
	    // Joins the parts with no separator and no prefix; the single-string pMsg adds the prefix.
	    String message = "";
	    for (String s : variables) message = message.concat(s);
	    this.pMsg(player, message);
	}
	
	//
	// Events
	//
	
	// Events -> Player right-clicks a block with the light item
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		
		// A LightItem of AIR's id means no item is set, so the light reading is skipped.
		if(!LightEnabled || LightItem == Material.AIR.getId()) return; // light check disabled, end
		
		// The light setting is checked first so that disabled servers return before any block
		// lookups.
		Player player = e.getPlayer();
		Block block = e.getClickedBlock();
		// Clicks on air carry no block.
		if(block == null) return;
		Block blockAbove = block.getRelative(BlockFace.UP);
		
		// The light level is read from the block above the clicked one, so that block has to be
		// empty (AIR); clicking under a solid block gives no reading.
		if(blockAbove.getTypeId() != Material.AIR.getId()) return;
		// Read before the action check, though only right-clicks use it.
		int itemId = player.getItemInHand().getTypeId();
		
		// Left-clicks and air clicks are ignored.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if(itemId == LightItem) {
				// Reads the light of the empty block above, since the clicked block is usually
				// solid.
				byte light = blockAbove.getLightLevel();
				String message = ChatColor.AQUA + "Lightlevel: 15/" + light + ": ";
				// 0–7 gives red, 9–15 green, and exactly 8 falls to the yellow "Nothing" branch.
				if(light <= 7) message = message + ChatColor.RED + "Hostile mobs";
				else if(light >= 9) message = message + ChatColor.GREEN + "Friendly mobs, tree, grass, crop";
				else message = message + ChatColor.YELLOW + "Nothing";
				pMsg( player, message );
			}
		}
		
	}
	
	//
	// Tools
	//
	
	// Permission check
	private boolean permProblem(Player player, String permName ) {
	    // Ops pass every check regardless of permission nodes.
	    if( player.hasPermission(permName) || player.isOp()) return false;
	    // Returning true tells callers to stop; the player has already been told why.
	    pMsg( player, "You do not have enough permission to do this" );
	    return true;
	}
	
	// Load inventory
	@SuppressWarnings("deprecation")
	private boolean loadInventory(Player player) {
		
		File invFile = this.invFile(player);
		// Also covers a player who never saved or whose file was deleted by /inv del.
		if(!invFile.exists()) return false; // No saved inventory
		
		// vars
		int invSize = 36;
		int i = 0;
		int x = 0;
		
		// Reads back the layout saveInventory writes: Inventory.<slot>.Type, Amount, Durability
		// and Enchant.<n>.Type/Level.
		YamlConfiguration inv = YamlConfiguration.loadConfiguration(invFile);
		ItemStack[] items = new ItemStack[invSize];
		
		while(i < invSize) {
			
			// A missing slot entry defaults to AIR with amount 0, so the slot is left empty.
			Material type = Material.getMaterial(inv.getString("Inventory." + i + ".Type", Material.AIR.toString()));
			int amount = inv.getInt("Inventory." + i + ".Amount", 0);

			if(type != Material.AIR && amount > 0) {
	
				// Durability and enchants are read only for real items, matching what
				// saveInventory writes.
				items[i] = new ItemStack(type, amount);
				
				// Damage/Durability
				items[i].setDurability((short) inv.getInt("Inventory." + i + ".Durability", 0 ));
				
				// Enchants
				x = 0;
				// Enchant indices are read from 0 upward and stop at the first index missing Type
				// or Level.
				while(inv.isSet("Inventory." + i + ".Enchant." + x + ".Type") && inv.isSet("Inventory." + i + ".Enchant." + x + ".Level")) {
					int id = inv.getInt("Inventory." + i + ".Enchant." + x + ".Type");
					int level = inv.getInt("Inventory." + i + ".Enchant." + x + ".Level");
					// Rebuilt from the numeric id that saveInventory stored with getId.
					EnchantmentWrapper enchant = new EnchantmentWrapper(id);
					// The unsafe variant keeps saved levels even beyond what the enchantment
					// normally allows.
					items[i].addUnsafeEnchantment(enchant, level);
					x++;
				}
				
			} else items[i] = null; // No item on this slot
			i++;
		}
		// Replaces the whole inventory contents in one call.
		player.getInventory().setContents(items);
		return true; // success		
	}
	
	// Save inventory
	@SuppressWarnings("deprecation")
	private boolean saveInventory(Player player) {
		
		// checkFile hands back a freshly created empty file, so nothing from an earlier save
		// carries over. This matters because an empty slot writes only Type and Amount. Without
		// the fresh file, stale Durability or Enchant keys for that slot would be read back by
		// loadInventory.
		File invFile = this.checkFile(player);
		int i = 0;
		YamlConfiguration inv = YamlConfiguration.loadConfiguration(invFile);
		// The slot counter i follows the order of this array, and loadInventory uses the same
		// numbering.
		ItemStack[] items = player.getInventory().getContents();
		
		for(ItemStack item : items) {
			
			// An empty slot is stored as AIR with amount 0, which loadInventory treats as no item.
			if(item == null) { // No item on slot
				
				inv.set("Inventory." + i + ".Type", Material.AIR.toString());
				inv.set("Inventory." + i + ".Amount", 0);

			} else {
										
				// Type, amount
				inv.set("Inventory." + i + ".Type", item.getType().toString());
				inv.set("Inventory." + i + ".Amount", item.getAmount());

				// Damage/Durability
				inv.set("Inventory." + i + ".Durability", item.getDurability());
					
				// Enchants
				int x = 0;
				// x restarts at 0 for each item, so indices are contiguous, which the load loop
				// needs.
				for(Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
					Enchantment enchant = entry.getKey();
					Integer level = entry.getValue();
					inv.set("Inventory." + i + ".Enchant." + x + ".Type", enchant.getId());
					inv.set("Inventory." + i + ".Enchant." + x + ".Level", level);
					x++;
				}
				
			} // Is item

			i++;
			
		} // item loop
		
		try {
			inv.save(invFile);
			// True only when the YAML was written to disk.
			return true; // Saved, success
		} catch (IOException e) {
			e.printStackTrace();
			// The caller reports this to the player as a failed save.
			return false; // Wont save, problem with inventory file
		}
				
	}
	
	// Dupe item in hand
	public boolean dupeHandItem(Player player) {
		
		// The clone is what gets added, so the held stack itself is not put in the inventory.
		ItemStack iStack = player.getItemInHand().clone();
		
		// An empty hand reads as AIR.
		if(iStack.getType() == Material.AIR) return false;
		PlayerInventory pInv = player.getInventory(); // get player inventory
		// Needs a fully free slot, even when the item could stack onto an existing one.
		if(player.getInventory().firstEmpty() == -1) return false;
		pInv.addItem(iStack); // Add item to inventory
		return true;
		
	}
	
	// Delete inventory file
	public boolean delInventory(Player player) {
		File invFile = this.invFile(player);
		if(invFile.exists()) {
			// The result of delete is ignored, so true means only that the file existed.
			invFile.delete();
			return true;
		} else {		
			// Callers treat false as no saved inventory.
			return false;
		}		
	}
	
	// Create an empty file
	private File checkFile(Player player) {
		File invFile = this.invFile(player);
		if(invFile.exists()) {
			invFile.delete();
		}
		try {
			// A failure is only printed; the file is still returned, and saving to it may then
			// fail.
			invFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return invFile;
	}
	
	// Get file object
	private File invFile(Player player) {
		// Each file is named after the player, so a player name maps to exactly one file.
		return new File(this.invFolder + File.separator + player.getName() + ".inv");
	}
	
	// Search player
	private Player searchPlayer(String pName, Player cPlayer) {
	    
		// An empty name falls back to acting on cPlayer.
		if (pName.length() > 0) {
			List<Player> list = server.matchPlayer(pName);
			// Only an unambiguous match is used; zero or several matches from a partial name give
			// null after telling cPlayer, so "/inv save ab" with two players starting with "ab"
			// acts on nobody.
			if (list.size() == 1) {
				return list.get(0);
			}
			pMsg(cPlayer, "No single online player matches: " + pName);
			return null;
	    }
	    // Reached only for an empty name.
	    return cPlayer;
	    
	}
	
	//====================================
	// Command handler
	//====================================
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Vars
		Player player;
		int argCount = args.length;
		// Stays true for every sender that is not a Player, including command blocks.
		boolean itsaConsole = true;
		
		// Settings
		String cmdName = cmd.getName();
		
        if (sender instanceof Player) {
        	itsaConsole = false;
        	// Looked up again by name from the server rather than cast from the sender.
        	player = server.getPlayer(sender.getName());
	    } else player = null;
		
        //
        // Execution blocked for console
        //
	    if(itsaConsole) {
	    	
	    	// All commands blocked from console
	    	
	    	server.getConsoleSender().sendMessage( ChatColor.WHITE + "[" + ChatColor.YELLOW + pluginPref + ChatColor.WHITE + "] " + ChatColor.AQUA + "You cant run commands from console");
	    	// Returning true stops Bukkit from printing the command's usage text.
	    	return true;
        }
        
        //
        // /inv
        //
				
	    if(cmdName.equalsIgnoreCase("inv")) {
	    	
	    	// Vars
	    	Player cPlayer;
	    	
	    	// No arguments or "help" both print the list and stop.
	    	if(argCount < 1 || args[0].equalsIgnoreCase("help")) { // print help text
	    		pMsg( player, "=[ Command list ]=" );
	    		pMsg( player, "/inv save (player) - Save your inventory" );
	    		pMsg( player, "/inv load (player) - Load your saved inventory" );
	    		pMsg( player, "/inv del (player) - Delete your saved inventory file" );
	    		pMsg( player, "/inv clear (player) - Clear your inventory (delete all items)" );
	    		pMsg( player, "/inv dupehand (player) - Clone your item in your hand" );
	    		return true;
	    	} else if(args[0].equalsIgnoreCase("save")) { // Save inventory
	    		cPlayer = player;		    					    		
	    		// Without a second argument the sender acts on themselves.
	    		if(argCount >= 2) cPlayer = searchPlayer( args[1], player);
	    		if(cPlayer == null) return true; // no single match, sender told
	    		// The self permission is used when no name was given or the name is the sender's
	    		// own; only a resolved other player needs the ".saveplayer" permission.
	    		if(cPlayer == player && permProblem( player, "seoinv.save") || (cPlayer != player && permProblem( player, "seoinv.saveplayer")))
	    			return true;
	    		// Execute
	    		if(cPlayer == player) {
	    			// Failure here means writing the file failed.
	    			if(saveInventory(cPlayer))	    				
	    				pMsg(player, "Inventory saved");
	    			else pMsg(player, "Inventory wont saved, please report it to the server owner");
	    		} else {
	    			if(saveInventory(cPlayer)) {
	    				pMsg(player, "Inventory saved for: " + cPlayer.getName());
		    			// When acting on another player, both sides are told.
		    			pMsg(cPlayer, "Your inventory saved by " + player.getName());	    				
	    			} else {	    	    			
	    				pMsg(player, "Inventory wont saved for " + cPlayer.getName() + ", please report it to the server owner");		    				
	    			}
	    		}     	
	    	} else if(args[0].equalsIgnoreCase("load")) { // Load inventory
	    		cPlayer = player;		    					    		
	    		if(argCount >= 2) cPlayer = searchPlayer( args[1], player);
	    		if(cPlayer == null) return true; // no single match, sender told
	    		if(cPlayer == player && permProblem( player, "seoinv.load") || (cPlayer != player && permProblem( player, "seoinv.loadplayer")))
	    			return true;
	    		// Execute
	    		if(cPlayer == player) {
	    			// False only when no saved file exists for the player.
	    			if(loadInventory(cPlayer))	    				
	    				pMsg(player, "Inventory loaded");
	    			else pMsg(player, "Inventory wont loaded, because you dont have any saved inventory, first save it");
	    		} else {
	    			if(loadInventory(cPlayer)) {
	    				pMsg(player, "Inventory loaded for: " + cPlayer.getName());
		    			pMsg(cPlayer, "Your inventory loaded by " + player.getName());	    				
	    			} else {	    	    			
	    				pMsg(player, "Inventory wont loaded, because " + cPlayer.getName() + " dont have any saved inventory, first save it");		    				
	    			}
	    		}     	
	    	} else if(args[0].equalsIgnoreCase("dupehand")) { // Dupe item in hand
	    		cPlayer = player;		    					    		
	    		if(argCount >= 2) cPlayer = searchPlayer( args[1], player);
	    		if(cPlayer == null) return true; // no single match, sender told
	    		if(cPlayer == player && permProblem( player, "seoinv.dupehand") || (cPlayer != player && permProblem( player, "seoinv.dupehandplayer")))
	    			return true;
	    		// Execute
	    		if(cPlayer == player) {
	    			// False for an empty hand or no free slot.
	    			if(dupeHandItem(cPlayer))
	    				pMsg(player, "Item in hand duped");
	    			else pMsg(player, "Problem: You dont have any item in your hand, or you dont have enough free slots in your inventory");
	    		} else {
	    			if(dupeHandItem(cPlayer)) {
	    				pMsg(player, "Item in hand duped for: " + cPlayer.getName());
		    			pMsg(cPlayer, "Your item in hand duped by " + player.getName());	    				
	    			} else {	    	    			
	    				pMsg(player, "Problem: " + cPlayer.getName() + " dont have any item in her hand, or you dont have enough free slots in your inventory");		    				
	    			}
	    		}     	
	    	} else if(args[0].equalsIgnoreCase("clear")) { // Clear inventory
	    		cPlayer = player;		    					    		
	    		if(argCount >= 2) cPlayer = searchPlayer( args[1], player);
	    		if(cPlayer == null) return true; // no single match, sender told
	    		if(cPlayer == player && permProblem( player, "seoinv.clear") || (cPlayer != player && permProblem( player, "seoinv.clearplayer")))
	    			return true;
	    		// Execute
	    		cPlayer.getInventory().clear();
	    		// Clearing always succeeds, so only the message depends on the target.
	    		if(cPlayer == player)
    				pMsg(player, "Inventory cleared");
    			else {    	    			
    				pMsg(player, "Inventory cleared for: " + cPlayer.getName());	
	    			pMsg(cPlayer, "Your inventory cleared by " + player.getName());	    				
    			}
	    				     	
	    	} else if(args[0].equalsIgnoreCase("del")) { // Delete inventory file
	    		cPlayer = player;		    					    		
	    		if(argCount >= 2) cPlayer = searchPlayer( args[1], player);
	    		if(cPlayer == null) return true; // no single match, sender told
	    		if(cPlayer == player && permProblem( player, "seoinv.del") || (cPlayer != player && permProblem( player, "seoinv.delplayer")))
	    			return true;
	    		// Execute
	    		if(cPlayer == player) {
	    			// False when the player has no saved file.
	    			if(delInventory(cPlayer))
	    				pMsg(player, "Saved inventory deleted");
	    			else pMsg(player, "You dont have any saved inventory");
	    		} else {
	    			if(delInventory(cPlayer)) {
	    				pMsg(player, "Saved inventory deleted for: " + cPlayer.getName());
		    			pMsg(cPlayer, "Your saved inventory deleted by " + player.getName());	    				
	    			} else {	    	    			
	    				pMsg(player, cPlayer.getName() + " dont have any saved inventory");		    				
	    			}
	    		}     	
	    	} else {
	    		// Any unknown subcommand shows the same list as help.
	    		pMsg(player, "=[ Command list ]=" );
	    		pMsg(player, "/inv save (player) - Save your inventory" );
	    		pMsg(player, "/inv load (player) - Load your saved inventory" );
	    		pMsg(player, "/inv del (player) - Delete your saved inventory file" );
	    		pMsg(player, "/inv clear (player) - Clear your inventory (delete all items)" );
	    		pMsg(player, "/inv dupehand (player) - Clone your item in your hand" );
	    		return true;
	    	}
	    	
	    	// All recognised /inv paths count as handled.
	    	return true;
	    			    	
        }
		
        // Return unknown command
		return false;
				
    }

}
