// Stand-in for Architectury's EnvExecutor. This stand-in host is always the client.
package dev.architectury.utils;

import java.util.function.Supplier;

public final class EnvExecutor {
    private EnvExecutor() {
    }

    public static void runInEnv(Env type, Supplier<Runnable> runnable) {
        if (type == Env.CLIENT) {
            runnable.get().run();
        }
    }
}
