/*
 * Bridges a debug stream monitor to a console by writing each appended chunk unchanged to the
 * console output stream it was built with. If a write fails, the stack trace is printed and that
 * chunk is lost.
 */
package io.toro.coder.debug.ui.console;

import java.io.IOException;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * Writes the text appended to a stream monitor to a console's output stream.
 */
public class IOStreamListener implements IStreamListener {

    private final IOConsoleOutputStream outputStream;

    public IOStreamListener(IOConsoleOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void streamAppended(String text, IStreamMonitor monitor) {
        try {
            outputStream.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public IOConsoleOutputStream getOutputStream() {
        return outputStream;
    }
}
