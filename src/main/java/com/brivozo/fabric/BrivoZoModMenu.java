/*
 * Gives Mod Menu a factory for this mod's config screen by delegating to
 * AmbiCoreIntegration.createConfigScreen.
 */
package com.brivozo.fabric;

import com.brivozo.AmbiCoreIntegration;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class BrivoZoModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return AmbiCoreIntegration::createConfigScreen;
    }
}
