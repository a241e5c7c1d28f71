/*
 * Keeps a list of the Coder consoles it added and listens to the launch manager from construction
 * until dispose. addConsole registers a console with the platform's console manager and shows the
 * Console view. When launches are removed, every console whose process belongs to one of them is
 * unregistered. dispose stops listening and unregisters all remaining consoles.
 */
package io.toro.coder.debug.ui.console;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

/**
 * Adds the Coder consoles to the Console view and removes each one when its launch is removed.
 */
public class CoderConsoleManager implements ILaunchesListener {

    /**
     * Copy-on-write, so launchesRemoved can stream over the list while consoles are added or
     * removed.
     */
    private final List<AbstractCoderConsole<?>> consoles = new CopyOnWriteArrayList<>();

    public CoderConsoleManager() {
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    }

    public void addConsole(AbstractCoderConsole<?> console) {
        consoles.add(console);
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
        consoleManager.addConsoles(new IConsole[] { console });
        consoleManager.showConsoleView(console);
    }

    private void removeConsoles(List<AbstractCoderConsole<?>> removed) {
        // The array is built before removeAll because dispose passes this manager's own list,
        // which removeAll would empty first.
        IConsole[] array = removed.toArray(new IConsole[0]);
        consoles.removeAll(removed);
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(array);
    }

    @Override
    public void launchesRemoved(ILaunch[] launches) {
        List<ILaunch> removed = Arrays.asList(launches);
        // Each console's process is asked for its launch, so every console added here must have a
        // process.
        removeConsoles(consoles.stream().filter(console -> removed.contains(console.getProcess().getLaunch())).toList());
    }

    @Override
    public void launchesAdded(ILaunch[] launches) {
        // only removals concern the consoles
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {
        // only removals concern the consoles
    }

    /**
     * Removes, and so disposes, every console this manager added.
     */
    public void dispose() {
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        removeConsoles(consoles);
    }
}
