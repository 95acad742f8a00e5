// Stand-in for Brigadier's command context: the source.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {}
