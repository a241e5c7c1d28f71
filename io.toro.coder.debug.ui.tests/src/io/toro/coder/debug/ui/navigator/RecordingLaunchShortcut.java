package io.toro.coder.debug.ui.navigator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * The tests' launch shortcut for *.integrate files: records the mode of each launch.
 */
public class RecordingLaunchShortcut implements ILaunchShortcut {

    static final List<String> MODES = new CopyOnWriteArrayList<>();

    @Override
    public void launch(ISelection selection, String mode) {
        MODES.add(mode);
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        MODES.add(mode);
    }
}
