// Stand-in for Minecraft's ClientPacketListener: the connection to the (stand-in) server and its player list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClientPacketListener {
    private final List<PlayerInfo> listedPlayers = new ArrayList<>();

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers;
    }
}
