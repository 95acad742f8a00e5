// Stand-in for the game's player (avatar) render state.
package net.minecraft.client.renderer.entity.state;

import java.util.UUID;

public class AvatarRenderState extends HumanoidRenderState {
    public UUID id;
}
