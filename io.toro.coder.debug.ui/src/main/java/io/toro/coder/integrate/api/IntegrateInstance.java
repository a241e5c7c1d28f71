package io.toro.coder.integrate.api;

import java.net.InetSocketAddress;

/**
 * An Integrate server instance: its name and the address a debugger connects to.
 */
public class IntegrateInstance {

    private final String name;
    private final InetSocketAddress address;

    public IntegrateInstance(String name, InetSocketAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }
}
