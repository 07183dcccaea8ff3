package net.minecraftforge.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;

/** Stand-in for Forge's entry point: the event bus, made anew at each start of the stand-in client. */
public class MinecraftForge {

    public static EventBus EVENT_BUS = new EventBus();
}
