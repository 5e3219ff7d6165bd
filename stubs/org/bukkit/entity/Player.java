// Stand-in of the Bukkit server API (stubs/): an online player with op flag, permissions and inventory.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

	private boolean op = false;
	private Set<String> permissions = new HashSet<String>();
	private PlayerInventory inventory = new PlayerInventory();
	private int heldSlot = 0;

	public Player(String name) {
		super(name);
	}

	public boolean isOnline() {
		return true;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * Op grants nothing here; Bukkit gives ops permissions defaulting to op.
	 */
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public void addPermission(String name) {
		permissions.add(name);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void setHeldSlot(int slot) {
		heldSlot = slot;
	}

	// The stack in the held slot, or AIR when it is empty
	public ItemStack getItemInHand() {
		ItemStack item = inventory.getContents()[heldSlot];
		return item == null ? new ItemStack(Material.AIR, 0) : item;
	}
}
