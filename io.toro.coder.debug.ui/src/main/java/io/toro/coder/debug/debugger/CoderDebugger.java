package io.toro.coder.debug.debugger;

import org.eclipse.debug.core.ILaunch;

public interface CoderDebugger {

    /**
     * Connects to the Integrate instance named by the launch's configuration and adds its process
     * to the launch.
     */
    void debugIntegrateInstance(ILaunch launch) throws CoderDebuggerException;
}
