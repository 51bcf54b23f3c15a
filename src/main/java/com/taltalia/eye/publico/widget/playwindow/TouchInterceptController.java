/*
 * Container hooks for parent touch interception and the current page index.
 */
package com.taltalia.eye.publico.widget.playwindow;

public interface TouchInterceptController {

    public void allowParentIntercept();

    public void blockParentIntercept();

    public int getCurrentPage();
}
