// Stand-in for Architectury's Platform: the config folder is the game folder's config/, the game
// folder being the gameDir system property (default target/run).
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private Platform() {
    }

    public static Path getGameFolder() {
        return Path.of(System.getProperty("gameDir", "target/run"));
    }

    public static Path getConfigFolder() {
        return getGameFolder().resolve("config");
    }
}
