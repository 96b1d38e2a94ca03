/*
 * Loads the config and registers sounds, then, on the client only, registers the AmbiCore
 * extension. The per-tick handler is attached to the post-client-tick event only when that
 * registration succeeds.
 */
package com.brivozo;

import com.brivozo.config.BrivoZoConfig;
import com.brivozo.handler.ClientTickHandler;
import com.brivozo.init.ModSounds;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.utils.Env;
import dev.architectury.utils.EnvExecutor;

public final class BrivoZo {

    public static final String MOD_ID = "brivozo";

    private BrivoZo() {
    }

    public static void init() {
        BrivoZoConfig.load();
        ModSounds.SOUNDS.register();
        EnvExecutor.runInEnv(Env.CLIENT, () -> () -> {
            if (AmbiCoreIntegration.register()) {
                ClientTickEvent.CLIENT_POST.register(mc -> ClientTickHandler.onClientTick());
            }
        });
    }
}
