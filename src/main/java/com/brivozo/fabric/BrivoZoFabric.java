package com.brivozo.fabric;

import com.brivozo.BrivoZo;
import com.brivozo.debug.BrivoZoDebugLog;

import net.fabricmc.api.ModInitializer;

public final class BrivoZoFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Set before BrivoZo.init() so the debug log knows the loader during init.
        BrivoZoDebugLog.setLoader("fabric");
        BrivoZo.init();
    }
}
