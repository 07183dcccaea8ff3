package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for 1.8's network events: the client joins or leaves a server. */
public class FMLNetworkEvent extends Event {

    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {

        public final boolean isLocal;

        public ClientConnectedToServerEvent(boolean isLocal) {
            this.isLocal = isLocal;
        }
    }

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
