package io.toro.coder.debug.ui.navigator;

import com.google.common.base.Objects;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.debug.internal.ui.actions.LaunchShortcutAction;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;

class CustomLaunchShortcutAction extends LaunchShortcutAction {

	public CustomLaunchShortcutAction(String mode, LaunchShortcutExtension shortcut) {
		super(mode, shortcut);
		// Any mode other than "run" gets the Debug label and icon.
		setText(Objects.equal(mode, "run") ? "Run" : "Debug");
		setImageDescriptor(Objects.equal(mode, "run") ? CoderUIPlugin.getImageDescriptor("play") : CoderUIPlugin.getImageDescriptor("debug"));
	}

}
