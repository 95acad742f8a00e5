// Stand-in for the game's player entity; another player in the world is a plain Player here.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

public class Player extends Avatar {
    public Player(UUID uuid, ItemStack mainHandItem) {
        super(uuid, mainHandItem);
    }
}
