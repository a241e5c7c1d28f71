package io.toro.coder.debug.model;

import org.eclipse.debug.core.model.IProcess;

/**
 * A process that a Coder console shows.
 */
public interface CoderProcess extends IProcess {
}
