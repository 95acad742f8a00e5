// Stand-in for authlib's session service: joining a server id proves account ownership.
package com.mojang.authlib.minecraft;

import java.util.UUID;

import com.mojang.authlib.exceptions.AuthenticationException;

public interface MinecraftSessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException;
}
