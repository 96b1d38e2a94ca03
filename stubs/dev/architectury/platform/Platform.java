// Stand-in for Architectury's Platform: the game folder is the client's, its config/ the config
// folder.
package dev.architectury.platform;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class Platform {
    private Platform() {
    }

    public static Path getGameFolder() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    public static Path getConfigFolder() {
        return getGameFolder().resolve("config");
    }
}
