package net.minecraftforge.fml.common.event;

import java.io.File;

/** Stand-in for the pre-initialization stage: it names the mod's config file in the config folder. */
public class FMLPreInitializationEvent {

    private final File configDirectory;
    private final String modid;

    public FMLPreInitializationEvent(File configDirectory, String modid) {
        this.configDirectory = configDirectory;
        this.modid = modid;
    }

    public File getSuggestedConfigurationFile() {
        return new File(configDirectory, modid + ".cfg");
    }
}
