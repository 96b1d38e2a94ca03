package com.brivozo;

import com.brivozo.example.Example;

import org.junit.jupiter.api.BeforeAll;

/** A test class that plays in one game: an empty game folder, the mod started as Fabric does. */
public abstract class FabricGame {
    @BeforeAll
    static void startFabric() throws Exception {
        TestWorld.freshGameFolder();
        Example.startFabric();
    }
}
