/*
 * Console view page for an AbstractCoderConsole. It builds the terminate, remove-launch and
 * remove-all-terminated toolbar actions and, when a log viewer is present, the text actions,
 * context menu and Find target for it. setActionBars drives the setup: createActions makes the
 * actions, the contribute methods add them to the view's launchGroup and outputGroup toolbar
 * groups, and the terminated state is applied last. setTerminated keeps terminate and remove
 * mutually exclusive.
 */
package io.toro.coder.debug.ui.console;

import io.toro.coder.debug.model.CoderProcess;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.views.console.ConsoleRemoveAllTerminatedAction;
import org.eclipse.debug.internal.ui.views.console.ConsoleRemoveLaunchAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.actions.ClearOutputAction;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.internal.console.FollowHyperlinkAction;
import org.eclipse.ui.internal.console.IConsoleHelpContextIds;
import org.eclipse.ui.internal.console.IOConsoleViewer;
import org.eclipse.ui.internal.console.ScrollLockAction;
import org.eclipse.ui.internal.console.WordWrapAction;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;

@SuppressWarnings("restriction")
public abstract class AbstractCoderConsolePage implements IPageBookViewPage, IAdaptable {

    protected AbstractCoderConsole<? extends CoderProcess> console;
    protected IConsoleView view;
    protected IPageSite site;
    /**
     * Not assigned in this class; while it is null, only the launch actions are created, and there
     * is no context menu, Find target or text action.
     */
    protected IOConsoleViewer logViewer;

    protected TerminateAction terminateAction;
    protected ConsoleRemoveLaunchAction removeLaunchAction;
    protected ConsoleRemoveAllTerminatedAction removeAllTerminatedAction;
    protected ClearOutputAction clearOutputAction;
    protected WordWrapAction wordWrapAction;
    protected ScrollLockAction scrollLockAction;

    /**
     * This and the text actions below stay null when there is no viewer.
     */
    protected FindReplaceAction frAction;
    protected TextViewerAction selectAllAction;
    protected TextViewerAction cutAction;
    protected TextViewerAction copyAction;
    protected TextViewerAction pasteAction;

    /**
     * Holds actions whose enabled state depends on the viewer's selection or text; the listeners
     * registered in createActions refresh them.
     */
    protected List<IAction> textSelectionActions;

    public AbstractCoderConsolePage(AbstractCoderConsole<? extends CoderProcess> console,
            IConsoleView view) {
        this.console = console;
        this.view = view;
        this.textSelectionActions = new ArrayList<>();
    }

    @Override
    public void setActionBars(IActionBars actionBars) {
        // createActions must run first, because the contribute methods and setTerminated all use
        // the action fields it fills.
        createActions(actionBars);

        contributeLaunchActions(actionBars);
        if (logViewer != null)
            contributeLogViewerActions(actionBars);

        // A page opened for a process that has already finished starts with terminate disabled and
        // remove enabled.
        if (console.getCoderProcess().isTerminated())
            setTerminated(true);
    }

    /**
     * Registered as a menu listener with setRemoveAllWhenShown(true), so the menu is emptied and
     * rebuilt each time it opens, and a fresh FollowHyperlinkAction is made for the viewer's
     * current hyperlink. It uses logViewer, so it is registered only when a viewer exists.
     */
    protected void contributeContextMenu(IMenuManager menuManager) {
        // The named separators create the copy, edit and additions groups that appendToGroup
        // fills; items added after additions go to the end of the menu.
        menuManager.add(new Separator("copy")); //$NON-NLS-1$
        menuManager.appendToGroup("copy", cutAction); //$NON-NLS-1$
        menuManager.appendToGroup("copy", copyAction); //$NON-NLS-1$
        menuManager.appendToGroup("copy", pasteAction); //$NON-NLS-1$
        menuManager.add(new Separator("edit")); //$NON-NLS-1$
        menuManager.appendToGroup("edit", frAction); //$NON-NLS-1$
        menuManager.appendToGroup("edit", new FollowHyperlinkAction(logViewer.getHyperlink())); //$NON-NLS-1$
        menuManager.appendToGroup("edit", clearOutputAction); //$NON-NLS-1$
        menuManager.add(new Separator("additions")); //$NON-NLS-1$
        menuManager.add(removeLaunchAction);
        menuManager.add(removeAllTerminatedAction);
        menuManager.add(scrollLockAction);
        menuManager.add(wordWrapAction);
    }

    protected void contributeLaunchActions(IActionBars actionBars) {
        // These ids are the console view's standard toolbar groups, and appendToGroup requires the
        // group to exist in the toolbar manager.
        actionBars.getToolBarManager().appendToGroup("launchGroup", terminateAction);
        actionBars.getToolBarManager().appendToGroup("launchGroup", removeLaunchAction);
        actionBars.getToolBarManager().appendToGroup("launchGroup", removeAllTerminatedAction);
    }

    protected void contributeLogViewerActions(IActionBars actionBars) {
        // Called only when logViewer is non-null, because these actions are created only then.
        actionBars.getToolBarManager().appendToGroup("outputGroup", clearOutputAction);
        actionBars.getToolBarManager().appendToGroup("outputGroup", wordWrapAction);
        actionBars.getToolBarManager().appendToGroup("outputGroup", scrollLockAction);
    }

    protected void createActions(IActionBars actionBars) {
        // Everything that needs the viewer (the output actions, Find, the text actions and the
        // context menu) is built only inside this branch.
        if (logViewer != null) {
            clearOutputAction = new ClearOutputAction(logViewer);
            clearOutputAction.setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.ERASER));
            clearOutputAction
                    .setHoverImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.ERASER));
            clearOutputAction
                    .setDisabledImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.ERASER));

            wordWrapAction = new WordWrapAction(view);
            wordWrapAction.setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.WORD_WRAP));
            wordWrapAction
                    .setHoverImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.WORD_WRAP));
            wordWrapAction
                    .setDisabledImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.WORD_WRAP));

            scrollLockAction = new ScrollLockAction(view);
            scrollLockAction
                    .setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.SCROLL_LOCK));
            scrollLockAction
                    .setHoverImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.SCROLL_LOCK));
            scrollLockAction
                    .setDisabledImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.SCROLL_LOCK));

            ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();
            // The Find/Replace action takes its labels from the console resource bundle under the
            // find_replace_action_ prefix and is bound to the view; getAdapter below exposes the
            // viewer's IFindReplaceTarget for this page.
            frAction = new FindReplaceAction(bundle, "find_replace_action_", view);
            PlatformUI.getWorkbench().getHelpSystem().setHelp(frAction,
                    IConsoleHelpContextIds.CONSOLE_FIND_REPLACE_ACTION);

            textSelectionActions.add(frAction);

            // With frAction as the global FIND handler, the workbench Find command reaches this
            // page while its action bars are active.
            actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), frAction);

            selectAllAction = new TextViewerAction(logViewer,
                    ITextOperationTarget.SELECT_ALL);
            selectAllAction.configureAction(ConsoleMessages.TextConsolePage_SelectAllText,
                    ConsoleMessages.TextConsolePage_SelectAllDescrip, ConsoleMessages.TextConsolePage_SelectAllDescrip);
            // Action definition ids tie the workbench key bindings for select all, cut, copy and
            // paste to these actions.
            selectAllAction
                    .setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
            PlatformUI.getWorkbench().getHelpSystem().setHelp(selectAllAction,
                    IConsoleHelpContextIds.CONSOLE_SELECT_ALL_ACTION);

            textSelectionActions.add(selectAllAction);

            cutAction = new TextViewerAction(logViewer, ITextOperationTarget.CUT);
            cutAction.configureAction(ConsoleMessages.TextConsolePage_CutText, ConsoleMessages.TextConsolePage_CutDescrip,
                    ConsoleMessages.TextConsolePage_CutDescrip);
            cutAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                    .getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
            cutAction.setActionDefinitionId(ActionFactory.CUT.getCommandId());
            PlatformUI.getWorkbench()
                    .getHelpSystem()
                    .setHelp(cutAction,
                            IConsoleHelpContextIds.CONSOLE_CUT_ACTION);

            textSelectionActions.add(cutAction);

            copyAction = new TextViewerAction(logViewer, ITextOperationTarget.COPY);
            copyAction.configureAction(ConsoleMessages.TextConsolePage_CopyText, ConsoleMessages.TextConsolePage_CopyDescrip,
                    ConsoleMessages.TextConsolePage_CopyDescrip);
            copyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                    .getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
            copyAction.setActionDefinitionId(ActionFactory.COPY.getCommandId());
            PlatformUI.getWorkbench()
                    .getHelpSystem()
                    .setHelp(copyAction,
                            IConsoleHelpContextIds.CONSOLE_COPY_ACTION);

            textSelectionActions.add(copyAction);

            pasteAction = new TextViewerAction(logViewer, ITextOperationTarget.PASTE);
            pasteAction.configureAction(ConsoleMessages.TextConsolePage_PasteText, ConsoleMessages.TextConsolePage_PasteDescrip,
                    ConsoleMessages.TextConsolePage_PasteDescrip);
            pasteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                    .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
            pasteAction.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
            PlatformUI.getWorkbench()
                    .getHelpSystem()
                    .setHelp(pasteAction,
                            IConsoleHelpContextIds.CONSOLE_PASTE_ACTION);

            MenuManager menuManager = new MenuManager("#ContextMenu", view.getSite().getId());
            menuManager.setRemoveAllWhenShown(true);
            menuManager.addMenuListener(this::contributeContextMenu);

            // getControl() comes from the concrete page; the menu is created for that control and
            // then set on the viewer's text widget.
            Menu menu = menuManager.createContextMenu(getControl());
            logViewer.getTextWidget().setMenu(menu);

            // Selection and text changes both refresh every IUpdate action in
            // textSelectionActions, so their enabled state follows the viewer.
            logViewer.addSelectionChangedListener(e -> textSelectionActions.forEach(action -> {
                if (action instanceof IUpdate)
                    ((IUpdate) action).update();
            }));

            logViewer.addTextListener(e -> textSelectionActions.forEach(action -> {
                if (action instanceof IUpdate)
                    ((IUpdate) action).update();
            }));
        }

        // The launch actions are created with or without a viewer, because contributeLaunchActions
        // always adds them.
        terminateAction = new TerminateAction();
        // Bound to the launch of the console's process as it is when the page builds its actions.
        removeLaunchAction = new ConsoleRemoveLaunchAction(console.getCoderProcess().getLaunch());
        removeLaunchAction.setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.DELETE));
        removeLaunchAction.setHoverImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.DELETE));
        removeLaunchAction
                .setDisabledImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.DELETE));

        removeAllTerminatedAction = new ConsoleRemoveAllTerminatedAction();
        removeAllTerminatedAction
                .setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.DELETE_MULTIPLE));
        removeAllTerminatedAction
                .setHoverImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.DELETE_MULTIPLE));
        removeAllTerminatedAction.setDisabledImageDescriptor(
                CoderUIPlugin.getImageDescriptor(Images.DELETE_MULTIPLE));

        // Makes the global action handler set above take effect in the workbench.
        actionBars.updateActionBars();
    }

    @Override
    public void init(IPageSite site) throws PartInitException {
        // Only stores the site; controls and actions are built later, by the concrete page and
        // setActionBars.
        this.site = site;
    }

    @Override
    public IPageSite getSite() {
        return site;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // The Find adapter is the log viewer's, so a page without one has none.
        if (adapter == IFindReplaceTarget.class && logViewer != null)
            return (T) logViewer.getFindReplaceTarget();
        else
            return null;
    }

    /**
     * Releases nothing here; the console detaches its stream and debug-event listeners in its own
     * dispose.
     */
    @Override
    public void dispose() {
    }

    /**
     * Requires createActions to have run. For example, setTerminated(true) disables terminate and
     * enables remove, and false does the reverse; the remove-all action recomputes its own state.
     */
    public void setTerminated(boolean terminated) {
        terminateAction.setEnabled(!terminated);
        removeLaunchAction.setEnabled(terminated);
        removeAllTerminatedAction.update();
    }

    /**
     * Terminates the console's process and disables itself only after terminate() returns; on a
     * DebugException the error is printed and the button stays enabled.
     */
    private class TerminateAction extends Action {

        public TerminateAction() {
            super("Terminate");
            setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.TERMINATE));
            setToolTipText("Terminate");
        }

        @Override
        public void run() {
            try {
                console.getCoderProcess().terminate();
                setEnabled(false);
            } catch (DebugException e) {
                e.printStackTrace();
            }
        }
    }
}
