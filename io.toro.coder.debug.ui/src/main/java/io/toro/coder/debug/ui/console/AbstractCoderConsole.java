/*
 * Base for consoles that show the output of a CoderProcess. The constructor connects a color
 * provider to the process and this console and subscribes to debug events. Each connect call
 * creates a colored output stream and stores its stream listener under the stream identifier.
 * getStream and dispose look listeners up by those same identifiers, and dispose also drops the
 * debug-event subscription. Equality and hash code depend only on the wrapped process.
 */
package io.toro.coder.debug.ui.console;

import io.toro.coder.debug.model.CoderProcess;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.debug.ui.console.IConsole;
import org.eclipse.debug.ui.console.IConsoleColorProvider;
import org.eclipse.debug.ui.console.IConsoleHyperlink;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

public abstract class AbstractCoderConsole<T extends CoderProcess> extends IOConsole
        implements CoderConsole<T> {

    protected T process;
    /**
     * Keyed by stream identifier; connecting the same identifier again replaces the entry, so
     * getStream and dispose see only the latest listener.
     */
    protected Map<String, IOStreamListener> streamListeners;
    protected IConsoleColorProvider colorProvider;

    public AbstractCoderConsole(String name, String consoleType, ImageDescriptor imageDescriptor,
            T process) {
        super(name, consoleType, imageDescriptor);

        this.process = process;
        this.streamListeners = new HashMap<>();

        // This is called from the constructor, so an override runs before the subclass's own field
        // initializers and must not rely on them.
        this.colorProvider = makeConsoleProvider();
        // streamListeners must already exist here, because a provider that calls back into connect
        // stores listeners in it.
        this.colorProvider.connect(process, this);

        // This registration lets CoderConsole's default handleDebugEvents report the process's
        // termination; dispose removes it.
        DebugPlugin.getDefault().addDebugEventListener(this);

        setBackground(DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.consoleBackground"));
    }

    protected IConsoleColorProvider makeConsoleProvider() {
        return new ConsoleColorProvider();
    }

    public void connect(IStreamsProxy streamsProxy) {
        connect(streamsProxy.getErrorStreamMonitor(),
                IDebugUIConstants.ID_STANDARD_ERROR_STREAM);
        connect(streamsProxy.getOutputStreamMonitor(),
                IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM);
    }

    public void connect(IStreamMonitor streamMonitor, String streamIdentifier) {
        // Each call makes a new output stream of this console, colored with the provider's color
        // for the identifier, and registers an IOStreamListener wrapping it on the monitor.
        IOConsoleOutputStream stream = newOutputStream();
        stream.setColor(colorProvider.getColor(streamIdentifier));

        IOStreamListener streamListener = new IOStreamListener(stream);
        streamMonitor.addListener(streamListener);
        streamListeners.put(streamIdentifier, streamListener);
    }

    @Override
    public void addLink(IConsoleHyperlink link, int offset, int length) {
        try {
            // A BadLocationException, meaning the offset and length fall outside the document, is
            // printed, and the link is not added.
            addHyperlink(link, offset, length);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addLink(IHyperlink link, int offset, int length) {
        try {
            addHyperlink(link, offset, length);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IRegion getRegion(IConsoleHyperlink link) {
        return super.getRegion(link);
    }

    @Override
    public IOConsoleOutputStream getStream(String streamIdentifier) {
        IOStreamListener streamListener = streamListeners.get(streamIdentifier);
        if (streamListener != null)
            return streamListener.getOutputStream();
        // Identifiers never passed to connect give null.
        return null;
    }

    @Override
    public T getCoderProcess() {
        return process;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    protected void dispose() {
        IStreamsProxy streamsProxy = process.getStreamsProxy();
        // Only the standard output and error listeners are detached; listeners stored under other
        // identifiers stay registered on their monitors.
        streamsProxy.getOutputStreamMonitor()
                .removeListener(streamListeners.get(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM));
        streamsProxy.getErrorStreamMonitor()
                .removeListener(streamListeners.get(IDebugUIConstants.ID_STANDARD_ERROR_STREAM));

        // The null check skips deregistration when no DebugPlugin instance is available.
        if (DebugPlugin.getDefault() != null)
            DebugPlugin.getDefault().removeDebugEventListener(this);
        super.dispose();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the process, matching equals: 31 when the process is null, otherwise
        // 31 + process.hashCode().
        result = prime * result + ((process == null) ? 0 : process.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Any IConsole, not just this class, is equal when its getProcess() equals this console's
        // process or both are null.
        if (obj instanceof IConsole) {
            IConsole other = (IConsole) obj;
            if (process == null) {
                if (other.getProcess() != null)
                    return false;
            } else if (!process.equals(other.getProcess()))
                return false;
            return true;
        }
        return false;
    }
}
