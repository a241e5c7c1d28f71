/*
 * Defines consoles tied to one CoderProcess. As debug-event listeners, they get a default
 * handleDebugEvents that turns TERMINATE events for that process into processTerminated calls.
 */
package io.toro.coder.debug.ui.console;

import io.toro.coder.debug.model.CoderProcess;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.ui.console.IConsole;

public interface CoderConsole<T extends CoderProcess> extends IConsole, IDebugEventSetListener {

    T getCoderProcess();
    void processTerminated();
    
    default void handleDebugEvents(DebugEvent[] events) {
        for (DebugEvent debugEvent : events) {
            if (debugEvent.getKind() == DebugEvent.TERMINATE) {
                // The source is compared with equals, and processTerminated runs once per matching
                // event, so a batch can trigger it more than once.
                if (getCoderProcess().equals(debugEvent.getSource())) {
                    processTerminated();
                }
            }
        }
    }
}
