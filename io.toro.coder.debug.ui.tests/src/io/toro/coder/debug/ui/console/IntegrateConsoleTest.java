/*
 * Drives the Integrate debug console end to end. Each test plays an Integrate instance with a
 * loopback server socket registered by name, attaches a debug launch to it, and then checks the
 * launch, the console's text, the page's toolbar and context-menu actions, termination handling
 * and the failure paths. serve must run before a launch, because the launch looks up the instance
 * by the name serve stored. shownPage polls the Console view until it shows the page of the given
 * console. After each test every launch is terminated and removed and the server socket is closed.
 */
package io.toro.coder.debug.ui.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.debug.ui.IntegrateLaunchDelegate;
import io.toro.coder.debug.ui.UiWait;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.console.FollowHyperlinkAction;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("restriction")
class IntegrateConsoleTest {

    /**
     * Launch configuration attribute naming the instance; IntegrateDebugger reads the same key.
     */
    private static final String INSTANCE_NAME = "io.toro.coder.debug.integrateInstanceName";

    private final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    private ServerSocket server;
    /**
     * Volatile because the instance thread sets it after connecting while the test thread reads it
     * through UiWait.
     */
    private volatile PrintWriter instanceOutput;

    @AfterEach
    void removeLaunches() throws Exception {
        // Terminating before removing closes each instance connection, so the next test starts
        // with no live launches.
        for (ILaunch launch : launchManager.getLaunches())
            launch.terminate();
        launchManager.removeLaunches(launchManager.getLaunches());
        if (server != null)
            server.close();
    }

    /**
     * Registers an instance that this test plays on a loopback port: it sends the lines to the
     * connection.
     */
    private void serve(String name, String... lines) throws IOException {
        // Port 0 picks a free port, and a backlog of 1 suffices because only one connection is
        // expected.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Stores the name with the server's "localhost:port" address in the integrate preferences
        // node, which is how the test makes the instance known under that name.
        InstanceScope.INSTANCE.getNode("io.toro.coder.integrate").put(name, "localhost:" + server.getLocalPort());
        Thread instance = new Thread(() -> {
            try {
                // Blocks until the debugger connects; closing the server in cleanup makes accept
                // throw, and the catch ends the thread quietly.
                Socket connection = server.accept();
                PrintWriter output = new PrintWriter(connection.getOutputStream(), true);
                // println autoflushes, so each line reaches the debugger at once; the writer is
                // published only after the initial lines are sent.
                Stream.of(lines).forEach(output::println);
                instanceOutput = output;
            } catch (IOException e) {
                // the test ended
            }
        });
        // Daemon, so a thread still blocked in accept does not keep the test JVM alive.
        instance.setDaemon(true);
        instance.start();
    }

    private IntegrateConsole attach(String name, String... lines) throws Exception {
        serve(name, lines);
        // Attaches debugging to the instance found by name in the store; get() assumes serve has
        // registered that name.
        IntegrateLaunchDelegate.attachDebug(
                CoderServiceUtil.getBundleService(IntegrateInstanceStore.class).getInstanceByName(name).get());
        // IntegrateConsole takes its name from the process label, which is the instance name, so
        // the console is found by that name.
        return (IntegrateConsole) console(name);
    }

    private static IConsole console(String name) {
        // Returns null when no console has that name, which the tests use to check that a console
        // is gone.
        return Stream.of(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
                .filter(console -> console.getName().equals(name)).findFirst().orElse(null);
    }

    private static IntegrateConsolePage shownPage(IntegrateConsole console) throws InterruptedException {
        return UiWait.until(() -> {
            PageBookView view = (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(IConsoleConstants.ID_CONSOLE_VIEW);
            // Yields null until the Console view exists and its current page belongs to this
            // console, so UiWait keeps polling while the view is still opening.
            return view != null && view.getCurrentPage() instanceof IntegrateConsolePage page && page.console == console
                    ? page
                    : null;
        });
    }

    private static List<IAction> actions(Stream<?> items) {
        // Toolbar items may be wrapped in SubContributionItem, so they are unwrapped first; items
        // that are not actions become null entries rather than being dropped.
        return items.map(item -> item instanceof SubContributionItem sub ? sub.getInnerItem() : item)
                .map(item -> item instanceof ActionContributionItem a ? a.getAction() : null).toList();
    }

    private ILaunchConfigurationWorkingCopy configuration(String instanceName) throws CoreException {
        ILaunchConfigurationWorkingCopy configuration = launchManager
                .getLaunchConfigurationType("io.toro.coder.debug.IntegrateLaunchConfigurationType")
                .newInstance(null, "test");
        // A null name leaves the attribute unset, so the debugger falls back to its default empty
        // name.
        if (instanceName != null)
            configuration.setAttribute(INSTANCE_NAME, instanceName);
        return configuration;
    }

    @Test
    void attachDebugLaunchesTheInstanceInDebugMode() throws Exception {
        // With no lines given, the instance only accepts the connection.
        IntegrateConsole console = attach("job3");

        ILaunch launch = console.getProcess().getLaunch();
        assertTrue(Arrays.asList(launchManager.getLaunches()).contains(launch));
        assertEquals(ILaunchManager.DEBUG_MODE, launch.getLaunchMode());
        assertEquals("job3", launch.getLaunchConfiguration().getAttribute(INSTANCE_NAME, ""));
        // The launch holds exactly one process, the console's.
        assertEquals(List.of(console.getProcess()), List.of(launch.getProcesses()));
    }

    @Test
    void consoleShowsTheLinesTheInstanceSends() throws Exception {
        IntegrateConsole console = attach("job4", "first line", "second line");

        // The lines arrive as separate appends, each ending in the platform line separator that
        // the process adds after every line it reads.
        UiWait.until(() -> console.getDocument().get().contains("first line" + System.lineSeparator() + "second line"));
        // Waits for the instance thread to publish its writer, then sends a line after the console
        // is already showing output.
        UiWait.until(() -> instanceOutput).println("later line");
        UiWait.until(() -> console.getDocument().get().contains("later line"));
        assertNotNull(console.getStream(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM));
    }

    @Test
    void pageActionsFollowTheLaunch() throws Exception {
        IntegrateConsole console = attach("job5", "some output");
        IntegrateConsolePage page = shownPage(console);
        ILaunch launch = console.getProcess().getLaunch();

        List<IAction> toolbar = actions(Stream.of(page.getSite().getActionBars().getToolBarManager().getItems()));
        // Found by its text because the page keeps no field for the terminate action.
        IAction terminate = toolbar.stream().filter(action -> action != null && action.getText().equals("Terminate")).findFirst().get();
        assertTrue(toolbar.containsAll(List.of(page.removeLaunchAction,
                page.removeAllTerminatedAction, page.clearOutputAction, page.wordWrapAction, page.scrollLockAction)));
        List<IAction> menu = Display.getDefault().syncCall(() -> {
            Menu contextMenu = page.logViewer.getTextWidget().getMenu();
            // Firing SWT.Show makes the menu manager fill the context menu, so its items exist
            // before they are read.
            contextMenu.notifyListeners(SWT.Show, new Event());
            return actions(Stream.of(contextMenu.getItems()).map(MenuItem::getData));
        });
        assertTrue(menu.containsAll(List.of(page.cutAction, page.copyAction, page.pasteAction, page.frAction,
                page.clearOutputAction, page.removeLaunchAction, page.removeAllTerminatedAction, page.scrollLockAction,
                page.wordWrapAction)));
        assertTrue(menu.stream().anyMatch(FollowHyperlinkAction.class::isInstance));

        // While the process runs, terminate is enabled and remove-launch is not; after terminating
        // the reverse must hold.
        assertTrue(terminate.isEnabled() && !page.removeLaunchAction.isEnabled());
        // The process flag is set during terminate itself, but the action enablement updates
        // later, hence the poll that follows.
        Display.getDefault().syncExec(terminate::run);
        assertTrue(console.getProcess().isTerminated());
        UiWait.until(() -> !terminate.isEnabled() && page.removeLaunchAction.isEnabled());

        // Waits for some text first, so that clearing has an observable effect.
        UiWait.until(() -> console.getDocument().getLength() > 0);
        Display.getDefault().syncExec(page.clearOutputAction::run);
        UiWait.until(() -> console.getDocument().getLength() == 0);

        // Removing the launch makes the console manager drop the console named after it; its
        // disappearance is polled for.
        Display.getDefault().syncExec(page.removeLaunchAction::run);
        assertFalse(Arrays.asList(launchManager.getLaunches()).contains(launch));
        UiWait.until(() -> console("job5") == null);
    }

    @Test
    void pageWithoutALogViewerGetsTheLaunchActionsOnly() throws Exception {
        IntegrateConsolePage shown = shownPage(attach("noViewer"));
        // An anonymous page whose getControl returns null stands for a page without a log viewer;
        // only setActionBars and getAdapter are exercised.
        AbstractCoderConsolePage page = new AbstractCoderConsolePage(shown.console, shown.view) {
            @Override
            public void createControl(Composite parent) {
            }

            @Override
            public Control getControl() {
                return null;
            }

            @Override
            public void setFocus() {
            }
        };

        IActionBars actionBars = shown.getSite().getActionBars();
        // setActionBars runs on the display thread; syncCall is used with a throwaway return
        // value.
        Display.getDefault().syncCall(() -> {
            page.setActionBars(actionBars);
            return actionBars;
        });
        List<IAction> toolbar = actions(Stream.of(actionBars.getToolBarManager().getItems()));
        assertTrue(toolbar.containsAll(List.of(page.removeLaunchAction, page.removeAllTerminatedAction)));
        // Without a log viewer the page offers no find/replace target.
        assertNull(page.getAdapter(IFindReplaceTarget.class));
    }

    @Test
    void consoleEndsOnlyOnItsOwnProcessTermination() throws Exception {
        IntegrateConsole console = attach("own");
        IntegrateConsolePage page = shownPage(console);

        // A TERMINATE from another source and a CHANGE from the console's own process must both
        // leave the page running.
        console.handleDebugEvents(new DebugEvent[] { new DebugEvent(new Object(), DebugEvent.TERMINATE),
                new DebugEvent(console.getProcess(), DebugEvent.CHANGE) });
        // An empty syncExec runs after any UI update the events queued, before checking that
        // remove-launch stays disabled.
        Display.getDefault().syncExec(() -> {
        });
        assertFalse(page.removeLaunchAction.isEnabled());

        // Only a TERMINATE whose source is the console's own process marks the page terminated,
        // which enables remove-launch.
        console.handleDebugEvents(new DebugEvent[] { new DebugEvent(console.getProcess(), DebugEvent.TERMINATE) });
        UiWait.until(() -> page.removeLaunchAction.isEnabled());
    }

    @Test
    void configurationWithoutAKnownInstanceIsRefused() throws Exception {
        // Tries both a configuration with no instance name and one naming an unregistered
        // instance.
        for (String instanceName : new String[] { null, "unknown" }) {
            ILaunch launch = configuration(instanceName).launch(ILaunchManager.DEBUG_MODE, null);

            // A refused launch is not kept by the launch manager and gets no process.
            assertFalse(Arrays.asList(launchManager.getLaunches()).contains(launch));
            assertEquals(0, launch.getProcesses().length);
        }
    }

    @Test
    void launchFailsWhenNoInstanceListens() throws Exception {
        // Registers the name with a port, then closes the socket so connecting to that address
        // fails.
        serve("closed");
        server.close();

        CoreException failure = assertThrows(CoreException.class,
                () -> configuration("closed").launch(ILaunchManager.DEBUG_MODE, null));
        // The connection failure surfaces as a CoreException with this status message, and no
        // launch or console is left behind.
        assertEquals("Failed to launch Integrate console", failure.getStatus().getMessage());
        assertEquals(0, launchManager.getLaunches().length);
        assertEquals(null, console("closed"));
    }
}
