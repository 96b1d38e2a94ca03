// Stand-in for Architectury's DeferredRegister: entries are queued, then created by register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * register() just runs each queued factory and ignores create's registry key; Architectury adds
 * the entries to that game registry.
 */
public final class DeferredRegister<T> implements Iterable<RegistrySupplier<T>> {
    private final String modId;
    private final List<RegistrySupplier<T>> entries = new ArrayList<>();

    private DeferredRegister(String modId) {
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> registry) {
        return new DeferredRegister<>(modId);
    }

    public RegistrySupplier<T> register(String name, Supplier<? extends T> factory) {
        RegistrySupplier<T> entry = new RegistrySupplier<>(Identifier.fromNamespaceAndPath(modId, name), factory);
        entries.add(entry);
        return entry;
    }

    public void register() {
        entries.forEach(RegistrySupplier::create);
    }

    @Override
    public Iterator<RegistrySupplier<T>> iterator() {
        return entries.iterator();
    }
}
