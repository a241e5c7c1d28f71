package io.toro.coder.debug.util;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.debug.core.ILaunch;

public class DebugUtil {

    /**
     * The launch's first process of the given type.
     */
    public static <T> Optional<T> getProcess(ILaunch launch, Class<T> type) {
        return Arrays.stream(launch.getProcesses()).filter(type::isInstance).map(type::cast).findFirst();
    }
}
