// Stand-in of the Bukkit server API (stubs/): an enchantment, known by its numeric id.
package org.bukkit.enchantments;

public class Enchantment {

	private int id;

	public Enchantment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof Enchantment && ((Enchantment) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return "" + id;
	}
}
