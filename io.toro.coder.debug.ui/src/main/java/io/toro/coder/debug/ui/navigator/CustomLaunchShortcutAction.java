/*
 * Wraps an Eclipse launch shortcut in an action whose label and image depend only on the launch
 * mode passed in.
 */
package io.toro.coder.debug.ui.navigator;

import com.google.common.base.Objects;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.actions.LaunchShortcutAction;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;

class CustomLaunchShortcutAction extends LaunchShortcutAction {

	public CustomLaunchShortcutAction(String mode, LaunchShortcutExtension shortcut) {
		super(mode, shortcut);
		// Any mode other than "run" gets the Debug label and icon.
		setText(Objects.equal(mode, ILaunchManager.RUN_MODE) ? "Run" : "Debug");
		// Set after the super call so these values replace any text or image the superclass
		// constructor assigned.
		setImageDescriptor(Objects.equal(mode, ILaunchManager.RUN_MODE) ? CoderUIPlugin.getImageDescriptor("play") : CoderUIPlugin.getImageDescriptor("debug"));
	}

}
