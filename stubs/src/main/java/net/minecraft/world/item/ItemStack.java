// Stand-in for the game's item stack: a named item or EMPTY.
package net.minecraft.world.item;

public record ItemStack(String item) {
    public static final ItemStack EMPTY = new ItemStack("air");

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
