// Stand-in of the Bukkit server API (stubs/): a player's inventory.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
}
