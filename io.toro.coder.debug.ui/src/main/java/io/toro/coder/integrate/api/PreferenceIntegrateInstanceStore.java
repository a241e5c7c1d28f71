package io.toro.coder.integrate.api;

import java.net.InetSocketAddress;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;

/**
 * Finds instances in the preferences of io.toro.coder.integrate, in any scope: the key is the
 * instance's name, the value its host:port. Registered as a DS service.
 */
public class PreferenceIntegrateInstanceStore implements IntegrateInstanceStore {

    @Override
    public Optional<IntegrateInstance> getInstanceByName(String name) {
        String address = Platform.getPreferencesService().getString("io.toro.coder.integrate", name, null, null);
        if (address == null)
            return Optional.empty();
        int colon = address.lastIndexOf(':');
        return Optional.of(new IntegrateInstance(name, new InetSocketAddress(address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1)))));
    }
}
