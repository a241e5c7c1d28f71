/*
 * Sets up the debug UI plugin as an OSGi bundle activator. start records this instance in a static
 * field and creates one console manager for the plugin's lifetime; stop clears the field and
 * disposes that manager before the framework teardown. The static getters read through the
 * recorded instance, so they can be used only between start and stop.
 */
package io.toro.coder.debug.ui;

import io.toro.coder.debug.ui.console.CoderConsoleManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderDebugUIPlugin extends AbstractUIPlugin {

    private static final Logger logger = LoggerFactory.getLogger(CoderDebugUIPlugin.class);

    /**
     * Set in start and cleared in stop, so getInstance returns null outside that window.
     */
    private static CoderDebugUIPlugin plugin;

    private CoderConsoleManager consoleManager;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);

        plugin = this;
        // Consoles opened by IntegrateLaunchDelegate are registered with this manager through
        // getConsoleManager.
        consoleManager = new CoderConsoleManager();

        logger.info("CoderDebugUIPlugin started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        consoleManager.dispose();

        super.stop(context);

        logger.info("CoderDebugUIPlugin stopped");
    }

    public static CoderDebugUIPlugin getInstance() {
        return plugin;
    }

    public static IPreferenceStore getPreferences() {
        return getInstance().getPreferenceStore();
    }

    public static CoderConsoleManager getConsoleManager() {
        return getInstance().consoleManager;
    }
}
