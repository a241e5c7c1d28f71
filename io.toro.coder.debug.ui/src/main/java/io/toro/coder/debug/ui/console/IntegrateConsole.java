/*
 * Console of one IntegrateProcess, named after the process label; it creates its page on request
 * and marks that page terminated when the process ends.
 */
package io.toro.coder.debug.ui.console;

import io.toro.coder.debug.model.IntegrateProcess;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * The console of a debugged Integrate instance, named after it.
 */
public class IntegrateConsole extends AbstractCoderConsole<IntegrateProcess> {

    /**
     * Null until the Console view asks for a page; each createPage call replaces the page kept
     * here.
     */
    private IntegrateConsolePage page;

    public IntegrateConsole(IntegrateProcess process) {
        super(process.getLabel(), IntegrateConsole.class.getName(), null, process);
    }

    @Override
    public IPageBookViewPage createPage(IConsoleView view) {
        page = new IntegrateConsolePage(this, view);
        return page;
    }

    @Override
    public void processTerminated() {
        // The page is updated on the display thread; if no page exists yet, the termination is
        // recorded nowhere.
        Display.getDefault().asyncExec(() -> {
            if (page != null)
                page.setTerminated(true);
        });
    }
}
