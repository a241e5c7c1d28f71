package io.toro.coder.ui.application;

/**
 * Registered on the applicationListeners extension point; called once the workbench has started.
 */
public interface ApplicationListener {

    void workbenchCreated(CoderWorkbenchAdvisor advisor);
}
