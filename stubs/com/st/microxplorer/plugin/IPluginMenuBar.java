// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

/**
 * A bar of the host that plug-ins may add entries to; the stand-in offers none.
 */
public interface IPluginMenuBar {
}
