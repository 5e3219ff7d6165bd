// Stand-in of the Bukkit server API (stubs/): a block with its type, light level and the block above.
package org.bukkit.block;

public class Block {

	private int typeId;
	private byte lightLevel;
	private Block above;

	public Block(int typeId, byte lightLevel, Block above) {
		this.typeId = typeId;
		this.lightLevel = lightLevel;
		this.above = above;
	}

	public int getTypeId() {
		return typeId;
	}

	public byte getLightLevel() {
		return lightLevel;
	}

	// Only the block above is known
	public Block getRelative(BlockFace face) {
		return face == BlockFace.UP ? above : null;
	}
}
