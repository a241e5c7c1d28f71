/*
 * Resolves the instance name stored in a launch configuration through the instance store. It then
 * opens a socket to that instance's address and adds an IntegrateProcess for the connection to the
 * launch. An unknown name, an unreadable configuration or a failed connection is reported as
 * CoderDebuggerException.
 */
package io.toro.coder.debug.debugger;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.debug.model.IntegrateProcess;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.io.IOException;
import java.net.Socket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

/**
 * Connects to the instance that the configuration names. Registered as a DS service.
 */
public class IntegrateDebugger implements CoderDebugger {

    @Override
    public void debugIntegrateInstance(ILaunch launch) throws CoderDebuggerException {
        try {
            // An unset attribute yields the empty name, which then fails the lookup like any other
            // unknown name.
            String name = launch.getLaunchConfiguration().getAttribute("io.toro.coder.debug.integrateInstanceName", "");
            IntegrateInstance instance = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class)
                    .getInstanceByName(name)
                    .orElseThrow(() -> new CoderDebuggerException("Unknown Integrate instance " + name, null));
            // The process is created only after connect succeeds, so an unreachable instance
            // leaves the launch without a process.
            Socket socket = new Socket();
            socket.connect(instance.getAddress());
            launch.addProcess(new IntegrateProcess(launch, name, socket));
        } catch (CoreException | IOException e) {
            throw new CoderDebuggerException("Failed to connect to the Integrate instance", e);
        }
    }
}
