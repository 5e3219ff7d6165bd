// Stand-in of the Bukkit server API (stubs/): the one face that is asked for.
package org.bukkit.block;

public enum BlockFace {
	UP
}
