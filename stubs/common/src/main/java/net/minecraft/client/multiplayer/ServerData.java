package net.minecraft.client.multiplayer;

/** Stand-in for the data of the server the client joins: its address. */
public class ServerData {

    public String field_78845_b;

    public ServerData(String address) {
        this.field_78845_b = address;
    }
}
