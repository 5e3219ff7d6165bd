// Stand-in of the Bukkit server API (stubs/): 36 slots, null where a slot is empty.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

	private ItemStack[] items = new ItemStack[36];

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		items = Arrays.copyOf(contents, 36);
	}

	public void clear() {
		items = new ItemStack[36];
	}

	// The first empty slot, -1 when all are full
	public int firstEmpty() {
		for(int i = 0; i < items.length; i++) if(items[i] == null) return i;
		return -1;
	}

	// Into the first empty slot; dropped when there is none
	public void addItem(ItemStack item) {
		// Never stacks; Bukkit merges like items.
		int slot = firstEmpty();
		if(slot != -1) items[slot] = item;
	}
}
