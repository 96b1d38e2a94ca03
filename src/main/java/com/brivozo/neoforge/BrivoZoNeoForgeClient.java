/*
 * Client-side hook that gives the mod a NeoForge config screen built by the shared integration
 * code.
 */
package com.brivozo.neoforge;

import com.brivozo.AmbiCoreIntegration;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class BrivoZoNeoForgeClient {
    private BrivoZoNeoForgeClient() {
    }

    public static void register(ModContainer container) {
        // The factory ignores its container argument and forwards only the parent screen.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (modContainer, parent) -> AmbiCoreIntegration.createConfigScreen(parent));
    }
}
