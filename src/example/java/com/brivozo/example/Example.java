package com.brivozo.example;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.neoforge.BrivoZoNeoForge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.architectury.event.events.client.ClientTickEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Does the host's part, as the loader and the game would: starts the mod, builds a small overworld
 * around the player, posts client ticks, prints AmbiCore's rules and opens the config screen.
 *
 * Arguments: fabric|neoforge, a biome (forest, plains, jungle, desert, ocean...), the time of day
 * (noon, midnight or ticks), the weather (clear, rain or thunder) and optionally the tick count.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        boolean fabric = !(args.length > 0 && "neoforge".equals(args[0]));
        ResourceKey<Biome> biome = biome(args.length > 1 ? args[1] : "forest");
        String time = args.length > 2 ? args[2] : "noon";
        String weather = args.length > 3 ? args[3] : "clear";
        int ticks = args.length > 4 ? Integer.parseInt(args[4]) : 300;

        ModContainer container = fabric ? null : startNeoForge();
        if (fabric) {
            startFabric();
        }
        overworld(biome, switch (time) {
            case "noon" -> 6000L;
            case "midnight" -> 18000L;
            default -> Long.parseLong(time);
        }, weather);
        tick(ticks);
        System.out.printf("After %d ticks (%s, %s, %s, %s):%n", ticks, fabric ? "fabric" : "neoforge", biome.identifier(), time, weather);
        for (AmbiAPI.Rule rule : AmbiAPI.rules("brivozo")) {
            System.out.printf("  %-30s volume %.3f  %s%n", rule.id(), rule.volume(), rule.enabled() ? "enabled" : "disabled");
        }
        System.out.println("  music muted: " + AmbiAPI.isMusicMuted());

        Screen screen = fabric ? modMenuScreen() : container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        System.out.println("Config screen: " + screen.getTitle().getString());
        for (ConfigCategory category : ((ClothConfigScreen) screen).getCategories()) {
            System.out.println("  [" + category.getCategoryKey().getString() + "]");
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                System.out.printf("    %-32s %s%n", entry.getFieldName().getString(), entry.getText().getString());
            }
        }
    }

    /** As Fabric Loader does: calls the `main` entrypoint that fabric.mod.json names. */
    public static void startFabric() throws ReflectiveOperationException, IOException {
        ((ModInitializer) entrypoint("main")).onInitialize();
    }

    /** As Mod Menu does: the `modmenu` entrypoint's factory builds the screen. */
    public static Screen modMenuScreen() throws ReflectiveOperationException, IOException {
        return ((ModMenuApi) entrypoint("modmenu")).getModConfigScreenFactory().create(null);
    }

    /** As NeoForge does: constructs the @Mod class with an event bus and its container. */
    public static ModContainer startNeoForge() {
        ModContainer container = new ModContainer();
        new BrivoZoNeoForge(BusBuilder.builder().build(), container);
        return container;
    }

    /**
     * A flat overworld of one biome, stone under grass (water in an ocean) at Y 63, with the player
     * standing at 0.5, 64, 0.5 (floating on the water of an ocean).
     */
    public static Level overworld(ResourceKey<Biome> biome, long dayTime, String weather) {
        Level level = new Level(Level.OVERWORLD, biome, 8);
        boolean ocean = Biomes.holder(biome).is(BiomeTags.IS_OCEAN);
        for (int x = -64; x <= 64; x++) {
            for (int z = -64; z <= 64; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 62, z), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, 63, z), (ocean ? Blocks.WATER : Blocks.GRASS_BLOCK).defaultBlockState());
            }
        }
        level.setDayTime(dayTime);
        level.setRaining(!"clear".equals(weather));
        level.setThundering("thunder".equals(weather));
        Player player = new Player(level);
        player.setPos(0.5, 64.0, 0.5);
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        return level;
    }

    /** Client ticks: the level's time moves on, then CLIENT_POST's listeners run. */
    public static void tick(int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int tick = 0; tick < ticks; tick++) {
            if (minecraft.level != null) {
                minecraft.level.tickTime();
            }
            ClientTickEvent.CLIENT_POST.invoker().tick(minecraft);
        }
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<Biome> biome(String name) throws ReflectiveOperationException {
        return (ResourceKey<Biome>) Biomes.class.getField(name.toUpperCase()).get(null);
    }

    private static Object entrypoint(String name) throws ReflectiveOperationException, IOException {
        try (Reader reader = new InputStreamReader(Example.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            String className = new Gson().fromJson(reader, JsonObject.class)
                    .getAsJsonObject("entrypoints").getAsJsonArray(name).get(0).getAsString();
            return Class.forName(className).getDeclaredConstructor().newInstance();
        }
    }
}
