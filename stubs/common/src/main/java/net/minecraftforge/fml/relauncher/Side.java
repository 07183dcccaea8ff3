package net.minecraftforge.fml.relauncher;

/** Stand-in for the side a class or member is loaded on. */
public enum Side {
    CLIENT
}
