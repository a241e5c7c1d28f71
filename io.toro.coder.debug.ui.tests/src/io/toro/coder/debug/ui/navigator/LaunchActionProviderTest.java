/*
 * Checks the Project Explorer context menu's launch entries. A project holding an empty .integrate
 * file, a plain text file and a folder is created once for all tests. Each resource is selected in
 * turn and the menu's CustomLaunchShortcutAction items are collected. A launchable file must get
 * Run and Debug actions with images, and running them must reach RecordingLaunchShortcut in run
 * and debug modes. The folder and the plain file must get none.
 */
package io.toro.coder.debug.ui.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LaunchActionProviderTest {

    private static IProject project;

    @BeforeAll
    static void createProject() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("launchables");
        project.create(null);
        project.open(null);
        // The contents stay empty; the tests tell the files apart only by name and extension.
        project.getFile("flow.integrate").create(new ByteArrayInputStream(new byte[0]), true, null);
        project.getFile("notes.txt").create(new ByteArrayInputStream(new byte[0]), true, null);
        project.getFolder("folder").create(true, true, null);
    }

    /**
     * The launch actions of the Project Explorer's context menu with the resource selected.
     */
    private static List<CustomLaunchShortcutAction> launchActions(IResource selected) throws PartInitException {
        // Opening the view, selecting and building the menu all touch widgets, so the whole
        // sequence runs on the display thread.
        return Display.getDefault().syncCall(() -> {
            CommonNavigator navigator = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
            // Passing true reveals the element so the viewer creates its tree item, which
            // testFindItem then confirms.
            navigator.getCommonViewer().setSelection(new StructuredSelection(selected), true);
            assertNotNull(navigator.getCommonViewer().testFindItem(selected));
            Menu menu = navigator.getCommonViewer().getControl().getMenu();
            // Showing the menu makes the navigator fill it for the current selection.
            menu.notifyListeners(SWT.Show, new Event());
            // Items that are not action contribution items map to null and are filtered out, along
            // with actions of any other class.
            return Stream.of(menu.getItems()).map(item -> item.getData() instanceof ActionContributionItem a ? a.getAction() : null)
                    .filter(CustomLaunchShortcutAction.class::isInstance).map(CustomLaunchShortcutAction.class::cast).toList();
        });
    }

    @Test
    void launchableFileGetsRunAndDebug() throws PartInitException {
        List<CustomLaunchShortcutAction> actions = launchActions(project.getFile("flow.integrate"));

        assertEquals(List.of("Run", "Debug"), actions.stream().map(IAction::getText).toList());
        actions.forEach(action -> assertNotNull(action.getImageDescriptor()));
        // MODES is static and shared, so it is cleared first to hold only this test's modes.
        RecordingLaunchShortcut.MODES.clear();
        // The actions run on the display thread in menu order, Run then Debug, which yields the
        // recorded order "run", "debug".
        Display.getDefault().syncExec(() -> actions.forEach(IAction::run));
        assertEquals(List.of("run", "debug"), RecordingLaunchShortcut.MODES);
    }

    @Test
    void folderOrPlainFileGetsNone() throws PartInitException {
        assertTrue(launchActions(project.getFolder("folder")).isEmpty());
        assertTrue(launchActions(project.getFile("notes.txt")).isEmpty());
    }
}
