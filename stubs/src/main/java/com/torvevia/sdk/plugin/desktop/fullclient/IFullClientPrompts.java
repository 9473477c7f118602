// Stand-in (stubs/) for the prompts of a desktop-client document.
package com.torvevia.sdk.plugin.desktop.fullclient;

public interface IFullClientPrompts {
    /** A new prompt of that name at the end. */
    IFullClientPrompt add(String name);
}
