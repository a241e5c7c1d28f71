/*
 * Reacts to embedded-integrate status events and, once the status is STARTED, re-attaches process
 * consoles whose process has dropped out of its launch. The OSGi component receives events on the
 * topic in its property. It then schedules a console scan on the workbench display thread. For
 * each orphaned console found, the private process field is overwritten.
 */
package io.toro.coder.debug.ui;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.integrate.embedded.EmbeddedIntegrate;
import io.toro.coder.xtend.common.annotations.Logger;

import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.LoggerFactory;

@Logger
@Component(property = {
		"event.topics=topic/integrate/embedded"
	})
public class EmbeddedIntegrateConsoleEventHandler implements EventHandler {

	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(EmbeddedIntegrateConsoleEventHandler.class);

	@Override
	public void handleEvent(Event event) {
		// A missing data property yields null, which the null-safe equality check below treats as
		// not STARTED; a value of another type fails this cast.
		EmbeddedIntegrate.Status status = (EmbeddedIntegrate.Status) event.getProperty("data");
		if (Objects.equal(status, EmbeddedIntegrate.Status.STARTED)) {
			Display display = PlatformUI.getWorkbench().getDisplay();

			// Consoles whose process is no longer part of its launch are re-pointed to the launch's first process
			Runnable task = () -> {
				IterableExtensions.filter(
						Iterables.filter((Iterable<?>) Conversions.doWrapArray(ConsolePlugin.getDefault().getConsoleManager().getConsoles()), ProcessConsole.class),
						(ProcessConsole console) -> !((List<?>) Conversions.doWrapArray(console.getProcess().getLaunch().getProcesses())).contains(console.getProcess()))
				.forEach(console -> {
					try {
						// Access to the private field is forced; if the launch holds processes [B]
						// and the console still points at A, the console now points at B.
						FieldUtils.writeDeclaredField(console, "fProcess",
								IterableExtensions.head((Iterable<?>) Conversions.doWrapArray(console.getProcess().getLaunch().getProcesses())), true);
					} catch (Exception e) {
						logger.warn("failed to override the console's proccess");
					}
				});
			};
			// The scan runs later on the UI thread, so the handler returns without waiting for it.
			display.asyncExec(task);
		}

	}

}
