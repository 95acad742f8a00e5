// Stand-in for the game's entity pose enum.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, FALL_FLYING }
