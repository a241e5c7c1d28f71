/*
 * Looks up an Integrate instance by name; empty Optional when none matches.
 */
package io.toro.coder.integrate.api;

import java.util.Optional;

public interface IntegrateInstanceStore {

    Optional<IntegrateInstance> getInstanceByName(String name);
}
