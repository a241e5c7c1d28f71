/*
 * Checks, inside a running workbench, that startup went through the Coder workbench advisor, that
 * the active page opens on the Debug perspective with this plug-in's bundle active, and that the
 * console and debug image registries hand back descriptors built from icons shipped in this
 * bundle.
 */
package io.toro.coder.debug.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.toro.coder.ui.application.CoderWorkbenchAdvisor;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.console.ConsolePluginImages;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
class ApplicationTest {

    @Test
    void workbenchRunsThroughCoderAdvisorOnDebugPerspective() throws Exception {
        IWorkbench workbench = PlatformUI.getWorkbench();

        // The workbench keeps its advisor in a private field named "advisor", so it is read
        // reflectively with forced access to see which advisor drove startup.
        assertInstanceOf(CoderWorkbenchAdvisor.class, FieldUtils.readDeclaredField(workbench, "advisor", true));
        // Window, page and perspective are UI state, so they are read on the display thread
        // through syncCall.
        assertEquals(IDebugUIConstants.ID_DEBUG_PERSPECTIVE, Display.getDefault().syncCall(
                () -> workbench.getActiveWorkbenchWindow().getActivePage().getPerspective().getId()));
        assertEquals(Bundle.ACTIVE, CoderDebugUIPlugin.getInstance().getBundle().getState());
    }

    @Test
    void shippedImagesReplaceConsoleAndDebugImages() {
        Bundle bundle = CoderDebugUIPlugin.getInstance().getBundle();

        // Compares a descriptor made from the bundle's own icon with the one the registry holds,
        // so this passes only when the registry entry points at that icon.
        assertEquals(ImageDescriptor.createFromURL(bundle.getEntry("icons/consoleImages/IMG_LCL_CLEAR.png")),
                ConsolePluginImages.getImageDescriptor(IConsoleConstants.IMG_LCL_CLEAR));
        assertEquals(ImageDescriptor.createFromURL(bundle.getEntry("icons/debugImages/IMG_ELCL_TERMINATE.png")),
                DebugPluginImages.getImageDescriptor("IMG_ELCL_TERMINATE"));
    }
}
