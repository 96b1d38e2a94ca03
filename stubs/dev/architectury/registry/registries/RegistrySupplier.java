// Stand-in for Architectury's RegistrySupplier: empty until its DeferredRegister registers.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final Identifier id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistrySupplier(Identifier id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void create() {
        value = factory.get();
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException(id + " is not registered yet");
        }
        return value;
    }
}
