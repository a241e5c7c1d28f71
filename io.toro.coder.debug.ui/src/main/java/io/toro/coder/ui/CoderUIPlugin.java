package io.toro.coder.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

/**
 * Serves the images that the bundle ships in its icons folder.
 */
public class CoderUIPlugin {

    /**
     * The descriptor of icons/<name>.png, or null when the bundle ships no such image.
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        return ResourceLocator.imageDescriptorFromBundle(CoderUIPlugin.class, "icons/" + name + ".png")
                .orElse(null);
    }
}
