package io.toro.coder.debug.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

/**
 * Polls a value on the UI thread until it is neither null nor false.
 */
public class UiWait {

    public static <T> T until(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            T result = Display.getDefault().syncCall(value::get);
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            Thread.sleep(50);
        }
        return fail("timed out waiting");
    }
}
