package com.hmy.popwindow;

/**
 * Stand-in for the pop-up library com.hmy.popwindow (PopItemAction): one text action at the foot
 * of a PopWindow; a Cancel action closes the window. Only the members the app calls.
 */
public class PopItemAction {

    public enum PopItemStyle {
        Cancel
    }

    final String text;
    final PopItemStyle style;

    public PopItemAction(String text, PopItemStyle style) {
        this.text = text;
        this.style = style;
    }
}
