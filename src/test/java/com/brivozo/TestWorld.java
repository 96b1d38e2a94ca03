package com.brivozo;

import com.brivozo.core.api.AmbiAPI;

import dev.architectury.platform.Platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Test helpers: a fresh game folder, AmbiCore's view of the mod's rules, block filling, stderr. */
public final class TestWorld {
    private TestWorld() {
    }

    /** Each test class runs in its own JVM; it starts from an empty game folder. */
    public static void freshGameFolder() throws IOException {
        Path folder = Platform.getGameFolder();
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    public static AmbiAPI.Rule rule(String path) {
        return AmbiAPI.rules("brivozo").stream().filter(rule -> rule.id().equals("brivozo:" + path)).findFirst().orElseThrow();
    }

    public static float volume(String path) {
        return rule(path).volume();
    }

    public static void fill(Level level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            level.setBlockAndUpdate(pos, block.defaultBlockState());
        }
    }

    /** What the action printed on stderr, where the logs go. */
    public static String stderrOf(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString();
    }
}
