// Stand-in of the Bukkit server API (stubs/): the enchantment with an id.
package org.bukkit.enchantments;

public class EnchantmentWrapper extends Enchantment {

	public EnchantmentWrapper(int id) {
		super(id);
	}
}
