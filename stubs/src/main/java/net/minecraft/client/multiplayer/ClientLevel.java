// Stand-in for the game's client world: the players in it besides the local one.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public final class ClientLevel {
    public final List<Player> players = new ArrayList<>();
}
