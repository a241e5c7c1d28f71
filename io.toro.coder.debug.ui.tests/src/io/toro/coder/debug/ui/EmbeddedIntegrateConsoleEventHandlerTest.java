/*
 * Exercises the handler of the "topic/integrate/embedded" event. When an embedded server reports
 * STARTED, each process console whose process was removed from the shared launch should be pointed
 * at the launch's first remaining process. Consoles whose process is still in the launch keep it.
 * Each test starts real "sleep" processes, wraps them as debug processes of one launch and
 * registers process consoles for some of them. Events go out through the OSGi EventAdmin. Consoles
 * and operating-system processes are recorded in lists so the cleanup after each test can remove
 * and destroy them.
 */
package io.toro.coder.debug.ui;

import static org.junit.jupiter.api.Assertions.assertSame;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.embedded.EmbeddedIntegrate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

@SuppressWarnings("restriction")
class EmbeddedIntegrateConsoleEventHandlerTest {

    /**
     * One launch holds every process a test creates, and its process order decides which process
     * counts as first.
     */
    private final ILaunch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
    private final List<Process> processes = new ArrayList<>();
    private final List<IConsole> consoles = new ArrayList<>();

    /**
     * Runs after each test: unregisters the consoles and kills the sleep processes so neither
     * outlives the test.
     */
    @AfterEach
    void removeConsolesAndProcesses() {
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(consoles.toArray(new IConsole[0]));
        processes.forEach(Process::destroy);
    }

    private IProcess process() throws IOException {
        // A command that simply stays alive for 60 seconds, longer than any test needs; it
        // requires "sleep" on the path.
        Process process = new ProcessBuilder("sleep", "60").start();
        processes.add(process);
        // Wrapping adds the process to the launch, so the order of process() calls sets the order
        // of launch.getProcesses().
        return DebugPlugin.newProcess(launch, process, "sleep");
    }

    private ProcessConsole console(IProcess process) {
        // Built on the display thread through syncCall, then registered with the console manager
        // and recorded for cleanup.
        ProcessConsole console = Display.getDefault().syncCall(() -> new ProcessConsole(process, new ConsoleColorProvider()));
        consoles.add(console);
        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
        return console;
    }

    private void post(Object data) throws InterruptedException {
        Map<String, Object> properties = new HashMap<>();
        // With null data the event carries no "data" property at all, which is the no-data case
        // the second test posts.
        if (data != null)
            properties.put("data", data);
        // Waits until the EventAdmin service is registered, then delivers the event with
        // sendEvent, which returns only after the handlers have been called.
        UiWait.until(() -> CoderServiceUtil.getBundleService(EventAdmin.class))
                .sendEvent(new Event("topic/integrate/embedded", properties));
    }

    @Test
    void startedServerRepointsConsolesWhoseProcessLeftItsLaunch() throws Exception {
        // The launch's processes end up as [first, staying's, left]; removing left leaves first at
        // index 0 and staying's process at index 1.
        IProcess first = process();
        ProcessConsole staying = console(process());
        IProcess left = process();
        ProcessConsole leaving = console(left);
        launch.removeProcess(left);

        post(EmbeddedIntegrate.Status.STARTED);

        // The console is repointed asynchronously, so the test polls until the leaving console
        // shows the launch's first process.
        UiWait.until(() -> leaving.getProcess() == first);
        assertSame(launch.getProcesses()[1], staying.getProcess());
    }

    @Test
    void otherStatusOrNoDataChangesNothing() throws Exception {
        process();
        IProcess left = process();
        ProcessConsole leaving = console(left);
        launch.removeProcess(left);

        post(EmbeddedIntegrate.Status.STOPPED);
        post(null);

        // An empty syncExec runs after any work the handler queued on the display thread, so the
        // assertion sees its outcome.
        Display.getDefault().syncExec(() -> {
        });
        assertSame(left, leaving.getProcess());
    }
}
