/*
 * On workbench creation, passes the console and debug plugin image registries to the advisor under
 * named keys so their images can be replaced.
 */
package io.toro.coder.debug.ui;

import io.toro.coder.ui.application.ApplicationListener;
import io.toro.coder.ui.application.CoderWorkbenchAdvisor;

import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.ui.internal.console.ConsolePluginImages;

public class DebugImageReplacer implements ApplicationListener {

    @Override
    public void workbenchCreated(CoderWorkbenchAdvisor advisor) {

        advisor.replaceImages("consoleImages", ConsolePluginImages.getImageRegistry());
        advisor.replaceImages("debugImages", DebugPluginImages.getImageRegistry());

    }

}
