// Stand-in for the game's arm enum.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
