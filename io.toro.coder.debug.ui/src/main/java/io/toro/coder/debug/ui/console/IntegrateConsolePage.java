/*
 * Shows an IntegrateConsole's document in an IOConsoleViewer that createControl builds inside the
 * given parent, using the console and view handed to the constructor. getControl and setFocus both
 * read that viewer, so they rely on createControl having run first.
 */
package io.toro.coder.debug.ui.console;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.internal.console.IOConsoleViewer;

/**
 * Shows an IntegrateConsole's document in an IOConsoleViewer.
 */
@SuppressWarnings("restriction")
public class IntegrateConsolePage extends AbstractCoderConsolePage {

    public IntegrateConsolePage(IntegrateConsole console, IConsoleView view) {
        super(console, view);
    }

    @Override
    public void createControl(Composite parent) {
        logViewer = new IOConsoleViewer(parent, console, view);
    }

    @Override
    public Control getControl() {
        return logViewer.getControl();
    }

    @Override
    public void setFocus() {
        logViewer.getControl().setFocus();
    }
}
