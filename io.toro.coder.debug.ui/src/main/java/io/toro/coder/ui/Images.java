package io.toro.coder.ui;

/**
 * Names of the images in the bundle's icons folder, for CoderUIPlugin.getImageDescriptor.
 */
public interface Images {

    String ERASER = "eraser";
    String WORD_WRAP = "word_wrap";
    String SCROLL_LOCK = "scroll_lock";
    String DELETE = "delete";
    String DELETE_MULTIPLE = "delete_multiple";
    String TERMINATE = "terminate";
}
