/*
 * Models a debug process backed by a socket to an Integrate instance, and serves as its own
 * streams proxy. The constructor starts a daemon thread that reads the connection line by line
 * into the output monitor. That thread terminates the process when the stream ends or a read
 * fails. terminate closes the socket and fires a single TERMINATE debug event. getStreamsProxy
 * returns null until setActiveStreamProxy(true) is called.
 */
package io.toro.coder.debug.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The process of one debugged Integrate instance: its output is the lines the instance sends over
 * the connection. It ends when it is terminated or when the instance closes the connection.
 */
public class IntegrateProcess extends PlatformObject implements CoderProcess, IStreamsProxy {

    private final ILaunch launch;
    private final String name;
    private final Socket socket;
    /**
     * Holds the values given to setAttribute; getAttribute returns null for a key that was never
     * set.
     */
    private final Map<String, String> attributes = new HashMap<>();
    /**
     * Receives every line read from the socket, each followed by the platform line separator.
     */
    private final StreamMonitor output = new StreamMonitor();
    /**
     * Nothing appends to this monitor, so it stays empty.
     */
    private final StreamMonitor error = new StreamMonitor();
    /**
     * Volatile because it is set by callers and read on other threads, such as the platform's
     * console code.
     */
    private volatile boolean activeStreamProxy;
    /**
     * Volatile because the reader thread, through terminate, and any caller can set it, while it
     * is read from any thread.
     */
    private volatile boolean terminated;

    public IntegrateProcess(ILaunch launch, String name, Socket socket) {
        this.launch = launch;
        this.name = name;
        this.socket = socket;
        // Reading starts in the constructor, so lines can arrive before any listener exists;
        // StreamMonitor keeps them for later listeners.
        Thread reader = new Thread(this::read, "Integrate instance " + name);
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            // readLine drops the line ending, so a separator is added back; input "a\nb" becomes
            // the appends "a"+separator and "b"+separator.
            for (String line = in.readLine(); line != null; line = in.readLine())
                output.append(line + System.lineSeparator());
        } catch (IOException e) {
            // the connection was closed
        }
        // Reached after end of stream or a read failure, including the one caused by terminate
        // closing the socket; in that case terminate returns at once because the flag is already
        // set.
        terminate();
    }

    /**
     * Until activated, getStreamsProxy returns null, so the platform makes no console of its own.
     */
    public void setActiveStreamProxy(boolean active) {
        activeStreamProxy = active;
    }

    @Override
    public IStreamsProxy getStreamsProxy() {
        // Returning null keeps the platform from attaching its own console; once activated, this
        // object is both proxy and process.
        return activeStreamProxy ? this : null;
    }

    @Override
    public IStreamMonitor getOutputStreamMonitor() {
        return output;
    }

    @Override
    public IStreamMonitor getErrorStreamMonitor() {
        return error;
    }

    @Override
    public void write(String input) throws IOException {
        // Sends the text as UTF-8 bytes with no line ending or flush added.
        socket.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public ILaunch getLaunch() {
        return launch;
    }

    @Override
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public int getExitValue() {
        // Reports 0 whether or not the process has ended.
        return 0;
    }

    @Override
    public boolean canTerminate() {
        return !terminated;
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    /**
     * Closes the connection and fires TERMINATE, once.
     */
    @Override
    public synchronized void terminate() {
        // The flag is checked inside a synchronized method, so when the reader thread and a caller
        // both terminate, only the first closes the socket and fires the event.
        if (terminated)
            return;
        terminated = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        // The event's source is this process, which is how consoles tell its termination from
        // other processes'.
        DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
    }

    /**
     * Keeps what was appended, and hands it to a listener when it is added, so a console connected
     * after the first lines arrived still shows them.
     */
    private static class StreamMonitor implements IStreamMonitor {

        private final StringBuilder contents = new StringBuilder();
        private final List<IStreamListener> listeners = new CopyOnWriteArrayList<>();

        /**
         * Synchronized with addListener, so a listener added concurrently gets each chunk exactly
         * once, either in the replayed contents or in this notification.
         */
        synchronized void append(String text) {
            contents.append(text);
            listeners.forEach(listener -> listener.streamAppended(text, this));
        }

        @Override
        public synchronized void addListener(IStreamListener listener) {
            listeners.add(listener);
            // Replays everything received so far as one chunk; an empty buffer sends nothing.
            if (contents.length() > 0)
                listener.streamAppended(contents.toString(), this);
        }

        @Override
        public synchronized String getContents() {
            return contents.toString();
        }

        @Override
        public void removeListener(IStreamListener listener) {
            // The list is copy-on-write, so a removal does not disturb a notification loop already
            // running in append.
            listeners.remove(listener);
        }
    }
}
