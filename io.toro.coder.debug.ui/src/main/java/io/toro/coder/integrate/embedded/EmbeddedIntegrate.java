package io.toro.coder.integrate.embedded;

/**
 * The Integrate server embedded in the IDE; its status is posted on topic/integrate/embedded.
 */
public interface EmbeddedIntegrate {

    enum Status {
        STARTING, STARTED, STOPPING, STOPPED
    }
}
