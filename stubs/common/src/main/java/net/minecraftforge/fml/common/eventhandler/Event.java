package net.minecraftforge.fml.common.eventhandler;

/** Stand-in for the base of every event posted on the bus. */
public class Event {
}
