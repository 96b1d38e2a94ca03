/*
 * Wires the mod's client side into Forge: it registers the AmbiCore integration, then a config
 * screen factory, and logs that the factory is in place.
 */
package com.brivozo;

import net.minecraftforge.fml.ExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class BrivoZoClient {
    private static final Logger LOGGER = LogManager.getLogger("brivozo");

    private BrivoZoClient() {
    }

    public static void initialize() {
        AmbiCoreIntegration.register();

        // The factory ignores its minecraft argument and passes only the parent screen to
        // AmbiCoreIntegration.createConfigScreen.
        ModLoadingContext.get().registerExtensionPoint(
                ExtensionPoint.CONFIGGUIFACTORY,
                () -> (minecraft, parent) -> AmbiCoreIntegration.createConfigScreen(parent)
        );
        LOGGER.info("[brivozo] Registered direct Forge config screen factory");
    }
}
