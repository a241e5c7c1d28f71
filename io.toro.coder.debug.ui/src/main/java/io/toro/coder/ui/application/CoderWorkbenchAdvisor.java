package io.toro.coder.ui.application;

import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Opens the workbench on the Debug perspective and, once it has started, calls each registered
 * ApplicationListener.
 */
public class CoderWorkbenchAdvisor extends WorkbenchAdvisor {

    private final Bundle bundle = FrameworkUtil.getBundle(CoderWorkbenchAdvisor.class);

    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        IDE.registerAdapters();
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return IDebugUIConstants.ID_DEBUG_PERSPECTIVE;
    }

    /**
     * The workspace's root, which the Project Explorer shows.
     */
    @Override
    public IAdaptable getDefaultPageInput() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    @Override
    public void postStartup() {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(bundle.getSymbolicName(), "applicationListeners")) {
            try {
                ((ApplicationListener) element.createExecutableExtension("class")).workbenchCreated(this);
            } catch (CoreException e) {
                StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
            }
        }
    }

    /**
     * Saves the workspace, so the next session opens it as this one leaves it.
     */
    @Override
    public void postShutdown() {
        try {
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
        }
    }

    /**
     * Puts each image shipped as icons/<key>/<registry key>.png into the registry in place of the
     * one it held.
     */
    public void replaceImages(String key, ImageRegistry registry) {
        Enumeration<URL> images = bundle.findEntries("icons/" + key, "*.png", false);
        while (images != null && images.hasMoreElements()) {
            URL image = images.nextElement();
            String name = image.getPath().substring(image.getPath().lastIndexOf('/') + 1);
            String imageKey = name.substring(0, name.length() - ".png".length());
            registry.remove(imageKey);
            registry.put(imageKey, ImageDescriptor.createFromURL(image));
        }
    }
}
