/*
 * Adds run and debug entries to a navigator context menu when the first selected element is a file
 * that has launch shortcuts. The selection provider is captured in init, so fillContextMenu relies
 * on init having run first. Both actions use the first matching shortcut and differ only in launch
 * mode.
 */
package io.toro.coder.debug.ui.navigator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class LaunchActionProvider extends CommonActionProvider {

	private ISelectionProvider selectionProvider;

	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		selectionProvider = site.getViewSite().getSelectionProvider();
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		ISelection selection = selectionProvider.getSelection();
		// Only the first element is checked, so a multi-selection that starts with a file still
		// gets actions for that file.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).getFirstElement() instanceof IFile) {
			IFile file = (IFile) ((IStructuredSelection) selection).getFirstElement();
			List<LaunchShortcutExtension> launchShortcuts = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts(file);
			if (!launchShortcuts.isEmpty()) {
				// The new group sits inside the existing additions group, and both actions below
				// are appended to it, keeping them together after a separator.
				Separator separator = new Separator("group.launch");
				menu.appendToGroup("additions", separator);
				
				CustomLaunchShortcutAction runAction = new CustomLaunchShortcutAction(ILaunchManager.RUN_MODE, IterableExtensions.head(launchShortcuts));
				ActionContributionItem runItem = new ActionContributionItem(runAction);
				menu.appendToGroup("group.launch", runItem);
				
				CustomLaunchShortcutAction debugAction = new CustomLaunchShortcutAction(ILaunchManager.DEBUG_MODE, IterableExtensions.head(launchShortcuts));
				menu.appendToGroup("group.launch", debugAction);
			}
		}
	}

}
