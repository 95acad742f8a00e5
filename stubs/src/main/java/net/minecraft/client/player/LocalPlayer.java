// Stand-in for the game's local player: it holds one item in the right hand.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(uuid, new ItemStack("stick"));
    }
}
