/*
 * Checks the plugin end to end by feeding console lines to a Server and asserting on three things:
 * what reaches standard output, the players' slots, and the files under the data folder. Before
 * each test, the folder is wiped, System.out is redirected into a buffer and a server is loaded.
 * Loading enables the plugin, which writes default settings. After each test, System.out is put
 * back. Each test first joins its players and grants op or permissions, since every restart begins
 * with no players.
 */
package eu.ixmeren.seoinv;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The plugin loaded as the stand-in server loads it, driven by the console lines of the start
public class MainTest {

	/**
	 * Must equal plugins/<plugin name> as JavaPlugin.getDataFolder builds it, relative to the
	 * working directory, or the assertions look at the wrong files.
	 */
	private File folder = new File("plugins/SeoInventory");
	/**
	 * Where the tests expect Alice's saved inventory to land.
	 */
	private File invFile = new File(folder, "Inventory/Alice.inv");
	/**
	 * Kept so end can restore the real console after the redirect.
	 */
	private PrintStream stdout = System.out;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server = null;

	@Before
	public void start() throws Exception {
		// Wiping first keeps settings and saves from an earlier test from leaking in, so enabling
		// writes fresh defaults.
		delete(folder);
		// Autoflush pushes every println into the buffer before run reads it.
		System.setOut(new PrintStream(out, true));
		restart(null);
	}

	@After
	public void end() {
		System.setOut(stdout);
	}

	// Stops the running server, writes settings.yml when given, and starts again
	private void restart(String settings) throws Exception {
		// Stopping first lets the old plugin write settings.yml on disable before the given text
		// replaces it; in the other order the disable would overwrite it.
		if(server != null) server.stop();
		if(settings != null) try(FileWriter w = new FileWriter(new File(folder, "settings.yml"))) {
			w.write(settings);
		}
		// A new server also means an empty player list, so lines after a restart must join players
		// again.
		server = new Server();
		// The test class loader is expected to find plugin.yml and the plugin's main class on the
		// test classpath.
		server.load(getClass().getClassLoader());
	}

	// What the lines printed
	private String run(String... lines) throws Exception {
		// Clearing first makes the result hold only the output of these lines.
		out.reset();
		for(String line : lines) server.line(line);
		return out.toString();
	}

	private ItemStack[] slots(String name) {
		// Fails with a NullPointerException for a name that never joined; the returned array is a
		// copy, so asserting cannot change the inventory.
		return server.getPlayer(name).getInventory().getContents();
	}

	/**
	 * Deletes children depth first; listFiles gives null for a plain or missing file, so both
	 * cases just fall through to the final delete.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if(files != null) for(File f : files) delete(f);
		file.delete();
	}

	//
	// One test a job
	//

	@Test
	public void enableWritesDefaultSettings() {
		YamlConfiguration settings = YamlConfiguration.loadConfiguration(new File(folder, "settings.yml"));
		// getString turns the stored boolean into text, hence the comparison with "true".
		assertEquals("true", settings.getString("Light.enabled"));
		assertEquals("TORCH", settings.getString("Light.item"));
	}

	@Test
	public void disableWritesSettingsAgain() {
		File settings = new File(folder, "settings.yml");
		// Asserting the delete also proves enable wrote the file.
		assertTrue(settings.delete());
		server.stop();
		assertTrue(settings.exists());
	}

	@Test
	public void helpListsCommands() throws Exception {
		String text = run("join Alice", "Alice /inv", "Alice /inv help", "Alice /inv nothing");
		// Occurrences are pieces minus one: three matches split the text into four pieces. Bare
		// /inv, help and an unknown subcommand are each expected to print the list.
		assertEquals(3, text.split("Command list").length - 1);
		// split takes a regex, so the parentheses are escaped.
		assertEquals(3, text.split("/inv dupehand \\(player\\)").length - 1);
	}

	@Test
	public void saveClearLoadRestoresSlots() throws Exception {
		// enchant acts on the held slot 0, which holds the sword given first; 15 is its durability
		// and enchantment 16 is set to level 3.
		run("join Alice", "op Alice", "give Alice DIAMOND_SWORD 1 15", "enchant Alice 16 3", "give Alice TORCH 5");
		assertTrue(run("Alice /inv save", "Alice /inv clear").contains("Inventory saved"));
		assertTrue(invFile.exists());
		assertTrue(run("Alice /inv load").contains("Inventory loaded"));
		ItemStack[] slots = slots("Alice");
		assertEquals("DIAMOND_SWORD 1 durability 15 enchantments {16=3}", slots[0].toString());
		assertEquals("TORCH 5 durability 0 enchantments {}", slots[1].toString());
		// Slots 2 to 35 must stay empty after the load.
		for(int i = 2; i < 36; i++) assertNull(slots[i]);
	}

	@Test
	public void delRemovesFile() throws Exception {
		run("join Alice", "op Alice", "Alice /inv save");
		assertTrue(run("Alice /inv del").contains("Saved inventory deleted"));
		assertFalse(invFile.exists());
	}

	@Test
	public void clearEmptiesEverySlot() throws Exception {
		run("join Alice", "op Alice", "give Alice STICK 3", "give Alice TORCH 5", "Alice /inv clear");
		for(ItemStack item : slots("Alice")) assertNull(item);
	}

	@Test
	public void dupehandClonesHeldStack() throws Exception {
		// Holding slot 1 puts the enchantment on the sword, and the copy is expected in the first
		// empty slot, 2.
		run("join Alice", "op Alice", "give Alice STICK 3", "give Alice DIAMOND_SWORD 1 15", "hold Alice 1", "enchant Alice 16 3");
		assertTrue(run("Alice /inv dupehand").contains("Item in hand duped"));
		assertEquals("DIAMOND_SWORD 1 durability 15 enchantments {16=3}", slots("Alice")[2].toString());
	}

	@Test
	public void consoleIsRefused() throws Exception {
		run("join Alice", "give Alice STICK 3");
		// The line starts with "/", so the console is the sender and Alice is only an argument;
		// her stick must survive.
		assertTrue(run("/inv clear Alice").contains("console: [Seo's Inventory] You cant run commands from console"));
		assertNotNull(slots("Alice")[0]);
	}

	@Test
	public void lightReading() throws Exception {
		run("join Alice", "give Alice TORCH 1");
		// The clicked block's upper neighbour carries the light level: 7 must read as hostile, 8
		// as nothing and 9 as friendly.
		assertEquals("Alice: [Seo's Inventory] Lightlevel: 15/7: Hostile mobs", run("click Alice RIGHT_CLICK_BLOCK 7").trim());
		assertTrue(run("click Alice RIGHT_CLICK_BLOCK 8").contains("15/8: Nothing"));
		assertTrue(run("click Alice RIGHT_CLICK_BLOCK 9").contains("15/9: Friendly"));
	}

	//
	// Rules and error paths
	//

	@Test
	public void settingsFallBackToDefaults() throws Exception {
		// An item given by number, 280, is expected to work as the light item.
		restart("Light:\n  item: 280\n");
		assertTrue(run("join Alice", "give Alice STICK 1", "click Alice RIGHT_CLICK_BLOCK 3").contains("Lightlevel"));
		// A non-boolean enabled flag and an unknown item name are expected to fall back to the
		// defaults, so the torch still reads light.
		restart("Light:\n  enabled: 'yes'\n  item: NO_SUCH_ITEM\n");
		assertTrue(run("join Alice", "give Alice TORCH 1", "click Alice RIGHT_CLICK_BLOCK 3").contains("Lightlevel"));
		restart("Light:\n  enabled: false\n");
		// With the reading switched off, not even a line is printed.
		assertEquals("", run("join Alice", "give Alice TORCH 1", "click Alice RIGHT_CLICK_BLOCK 3"));
	}

	@Test
	public void missingFileAndStaleSave() throws Exception {
		run("join Alice", "op Alice");
		assertTrue(run("Alice /inv load").contains("first save it"));
		assertTrue(run("Alice /inv del").contains("You dont have any saved inventory"));
		// The first save holds a sword and torches; the second save of a lone stick must replace
		// it completely.
		run("give Alice DIAMOND_SWORD 1 15", "enchant Alice 16 3", "give Alice TORCH 5", "Alice /inv save", "Alice /inv clear");
		run("give Alice STICK 2", "Alice /inv save", "Alice /inv clear", "Alice /inv load");
		assertEquals("STICK 2 durability 0 enchantments {}", slots("Alice")[0].toString());
		// Slot 1 being empty proves nothing of the first save survived.
		assertNull(slots("Alice")[1]);
	}

	@Test
	public void dupehandProblems() throws Exception {
		run("join Alice", "op Alice");
		// An empty hand is an AIR stack of 0, which must be refused without filling slot 0.
		assertTrue(run("Alice /inv dupehand").contains("Problem:"));
		assertNull(slots("Alice")[0]);
		// Thirty-six sticks fill every slot, leaving no room for a copy.
		for(int i = 0; i < 36; i++) run("give Alice STICK 1");
		assertTrue(run("Alice /inv dupehand").contains("Problem:"));
	}

	@Test
	public void permissions() throws Exception {
		run("join Alice", "join Bob", "give Alice STICK 1");
		assertTrue(run("Alice /inv clear").contains("You do not have enough permission"));
		assertNotNull(slots("Alice")[0]);
		// seoinv.save alone lets Alice save her own inventory but not Bob's.
		run("perm Alice seoinv.save");
		assertTrue(run("Alice /inv save").contains("Inventory saved"));
		assertTrue(run("Alice /inv save Bob").contains("You do not have enough permission"));
		assertFalse(new File(folder, "Inventory/Bob.inv").exists());
	}

	@Test
	public void otherPlayers() throws Exception {
		run("join Alice", "join Bob", "join Bobby", "op Alice", "give Bob STICK 1", "give Alice STICK 1");
		// "ob" is in both Bob and Bobby, so the command must refuse and clear nobody.
		assertTrue(run("Alice /inv clear ob").contains("No single online player matches: ob"));
		assertNotNull(slots("Bob")[0]);
		assertNotNull(slots("Alice")[0]);
		// "bobb" is in Bobby only, so he alone is cleared and told who did it.
		String text = run("Alice /inv clear bobb");
		assertTrue(text.contains("Alice: [Seo's Inventory] Inventory cleared for: Bobby"));
		assertTrue(text.contains("Bobby: [Seo's Inventory] Your inventory cleared by Alice"));
		assertNotNull(slots("Alice")[0]);
	}

	@Test
	public void noLightReading() throws Exception {
		// Slot 0 is held and holds the stick, not the torch, so nothing is printed.
		run("join Alice", "give Alice STICK 1", "give Alice TORCH 1");
		assertEquals("", run("click Alice RIGHT_CLICK_BLOCK 3"));
		run("hold Alice 1");
		// Holding the torch, a left click and a right click with STONE above must both stay
		// silent.
		assertEquals("", run("click Alice LEFT_CLICK_BLOCK 3", "click Alice RIGHT_CLICK_BLOCK 3 STONE"));
	}
}
