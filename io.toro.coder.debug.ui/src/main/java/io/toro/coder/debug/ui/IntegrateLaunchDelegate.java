/*
 * Launches debugging for an Integrate instance, which a launch configuration names in its
 * io.toro.coder.debug.integrateInstanceName attribute. attachDebug finds or builds such a
 * configuration and launches it in debug mode. The launch framework then calls preLaunchCheck,
 * which cancels the launch unless the IntegrateInstanceStore knows the named instance. After that
 * it calls launch, which hands the ILaunch to the CoderDebugger service and opens a console for
 * the IntegrateProcess that the launch then holds.
 */
package io.toro.coder.debug.ui;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.debugger.CoderDebuggerException;
import io.toro.coder.debug.model.IntegrateProcess;
import io.toro.coder.debug.ui.console.IntegrateConsole;
import io.toro.coder.debug.util.DebugUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.ui.statushandlers.StatusManager;

public class IntegrateLaunchDelegate extends LaunchConfigurationDelegate {

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
            IProgressMonitor monitor) throws CoreException {

        // The debugger is looked up as a bundle service on every launch rather than kept in a
        // field.
        CoderDebugger debugger = CoderServiceUtil.getBundleService(CoderDebugger.class);

        try {
            // The debugger fills the launch first; the IntegrateProcess is looked up only
            // afterwards, and if the launch holds none, no console is opened.
            debugger.debugIntegrateInstance(launch);

            DebugUtil.getProcess(launch, IntegrateProcess.class).ifPresent(process -> {
                process.setActiveStreamProxy(true);

                CoderDebugUIPlugin.getConsoleManager().addConsole(new IntegrateConsole(process));
            });
        } catch (CoderDebuggerException e) {
            // Wraps the debugger failure in an error status under the io.toro.coder.debug id,
            // keeping the original exception as the cause, so the launch framework reports it.
            throw new CoreException(new Status(IStatus.ERROR, "io.toro.coder.debug", "Failed to launch Integrate console", e));
        }
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode,
            IProgressMonitor monitor) throws CoreException {
        // Returning false cancels the launch when the configuration has no instance name attribute
        // at all.
        if (!configuration.hasAttribute("io.toro.coder.debug.integrateInstanceName"))
            return false;

        IntegrateInstanceStore instanceStore = CoderServiceUtil
                .getBundleService(IntegrateInstanceStore.class);

        // The launch goes ahead only if the store has an instance with exactly this name.
        return instanceStore
                .getInstanceByName(
                        configuration.getAttribute("io.toro.coder.debug.integrateInstanceName", ""))
                .isPresent();
    }

    /**
     * Reuses the first configuration of the Integrate type whose instance-name attribute equals
     * instance.getName(); otherwise it builds a working copy named after the instance, which is
     * never saved here and is launched directly. If the type is not registered, nothing happens.
     * If a lookup or creation step throws, existing stays null, so the error is logged and shown
     * and nothing is launched.
     */
    public static void attachDebug(IntegrateInstance instance) {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType configType = manager.getLaunchConfigurationType(
                "io.toro.coder.debug.IntegrateLaunchConfigurationType");

        ILaunchConfiguration existing = null;
        if (configType != null) {
            try {
                for (ILaunchConfiguration conf : manager.getLaunchConfigurations(configType)) {
                    if (conf.getAttribute("io.toro.coder.debug.integrateInstanceName", "")
                            .equals(instance.getName())) {
                        existing = conf;
                        break;
                    }
                }

                if (existing == null) {
                    ILaunchConfigurationWorkingCopy configCopy = configType.newInstance(null,
                            instance.getName());
                    configCopy.setAttribute("io.toro.coder.debug.integrateInstanceName", instance.getName());
                    existing = configCopy;
                }
            } catch (CoreException e) {
                StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
            }
        }

        if (existing != null) {
            try {
                // This runs the delegate above, and a CoreException from it, including the wrapped
                // debugger failure, is logged and shown to the user.
                existing.launch(ILaunchManager.DEBUG_MODE, null);
            } catch (CoreException e) {
                StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
            }
        }
    }
}
