/*
 * Runs the workbench with CoderWorkbenchAdvisor on a new display until it closes, turning a
 * restart request into the restart exit code, and lets stop close a running workbench.
 */
package io.toro.coder.ui.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the workbench with CoderWorkbenchAdvisor until it closes.
 */
public class CoderApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new CoderWorkbenchAdvisor());
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            // In finally, so the display is freed even if the workbench throws.
            display.dispose();
        }
    }

    @Override
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        IWorkbench workbench = PlatformUI.getWorkbench();
        // syncExec runs close on the display's UI thread and waits for it.
        workbench.getDisplay().syncExec(() -> workbench.close());
    }
}
