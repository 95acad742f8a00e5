// Stand-in for the game's avatar (player-like) entity: an id, crouching and the main-hand item.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public abstract class Avatar {
    public boolean crouching;
    private final UUID uuid;
    private final ItemStack mainHandItem;

    protected Avatar(UUID uuid, ItemStack mainHandItem) {
        this.uuid = uuid;
        this.mainHandItem = mainHandItem;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }
}
