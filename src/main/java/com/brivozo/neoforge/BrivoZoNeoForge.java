/*
 * NeoForge entry point: it tags debug logging with the loader name before common init runs, then
 * registers client hooks.
 */
package com.brivozo.neoforge;

import com.brivozo.BrivoZo;
import com.brivozo.debug.BrivoZoDebugLog;

import dev.architectury.utils.Env;
import dev.architectury.utils.EnvExecutor;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("brivozo")
public final class BrivoZoNeoForge {
    public BrivoZoNeoForge(IEventBus eventBus, ModContainer container) {
        BrivoZoDebugLog.setLoader("neoforge");
        BrivoZo.init();
        // The nested supplier keeps the client class from loading on a dedicated server.
        EnvExecutor.runInEnv(Env.CLIENT, () -> () -> BrivoZoNeoForgeClient.register(container));
    }
}
