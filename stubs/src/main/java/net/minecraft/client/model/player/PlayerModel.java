// Stand-in for the game's player model: the outer layers (hat, jacket, sleeves, pants) are
// children of the parts they cover.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Only wide arms here; the game's player model also has a slim-armed form.
 */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart hat = head.addChild(new ModelPart("hat", 0xFF806040, -4.5F, -8.5F, -4.5F, 4.5F, 0.5F, 4.5F));
    public final ModelPart jacket = body.addChild(new ModelPart("jacket", 0xFF4080C0, -4.25F, -0.25F, -2.25F, 4.25F, 12.25F, 2.25F));
    public final ModelPart rightSleeve = rightArm.addChild(new ModelPart("right_sleeve", 0xFFD0A080, -3.25F, -2.25F, -2.25F, 1.25F, 10.25F, 2.25F));
    public final ModelPart leftSleeve = leftArm.addChild(new ModelPart("left_sleeve", 0xFFD0A080, -1.25F, -2.25F, -2.25F, 3.25F, 10.25F, 2.25F));
    public final ModelPart rightPants = rightLeg.addChild(new ModelPart("right_pants", 0xFF303080, -2.25F, -0.25F, -2.25F, 2.25F, 12.25F, 2.25F));
    public final ModelPart leftPants = leftLeg.addChild(new ModelPart("left_pants", 0xFF303080, -2.25F, -0.25F, -2.25F, 2.25F, 12.25F, 2.25F));
}
