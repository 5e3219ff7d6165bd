// Stand-in of the Bukkit server API (stubs/): a dozen materials with their numeric ids.
package org.bukkit;

public enum Material {
	/**
	 * Fourteen materials only; real Bukkit defines many more.
	 */
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), TORCH(50), GLOWSTONE(89),
	APPLE(260), DIAMOND(264), IRON_SWORD(267), DIAMOND_SWORD(276), STICK(280), BREAD(297);

	private int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	// By exact name, null when none has it
	public static Material getMaterial(String name) {
		for(Material m : values()) if(m.name().equals(name)) return m;
		return null;
	}

	// A numeric id, or a name in any case with spaces for underscores; null when none matches
	public static Material matchMaterial(String name) {
		for(Material m : values())
			if(name.trim().equals("" + m.id) || m.name().equalsIgnoreCase(name.trim().replace(' ', '_'))) return m;
		return null;
	}
}
