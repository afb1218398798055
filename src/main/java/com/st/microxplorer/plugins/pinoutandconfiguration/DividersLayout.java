package com.st.microxplorer.plugins.pinoutandconfiguration;

/**
 * A saved arrangement of the view's split pane dividers; the view keeps a list of them.
 */
public class DividersLayout {
}
