package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for 1.9-1.14's network events: the client joins or leaves a server. */
public class FMLNetworkEvent extends Event {

    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {

        private final boolean isLocal;

        public ClientConnectedToServerEvent(boolean isLocal) {
            this.isLocal = isLocal;
        }

        public boolean isLocal() {
            return isLocal;
        }
    }

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
