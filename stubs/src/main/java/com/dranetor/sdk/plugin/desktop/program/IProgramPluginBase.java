// Stand-in (stubs/) for the settings of a program: its type (1 binary, 2 Java, 3 script) and the
// interface of that type.
package com.dranetor.sdk.plugin.desktop.program;

public interface IProgramPluginBase {
    int getProgramType();

    Object getProgramInterface();
}
