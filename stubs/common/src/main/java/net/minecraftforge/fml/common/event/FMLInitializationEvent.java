package net.minecraftforge.fml.common.event;

/** Stand-in for the initialization stage. */
public class FMLInitializationEvent {
}
