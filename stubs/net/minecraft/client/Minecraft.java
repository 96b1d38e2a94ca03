// Stand-in for Minecraft's client: the host sets the player and the level; the game folder is the
// gameDir system property (default target/run).
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final File gameDirectory = new File(System.getProperty("gameDir", "target/run"));
    public Player player;
    public Level level;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
