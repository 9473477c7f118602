// Stand-in (stubs/) for the settings of a Java program: the arguments it is run with.
package com.dranetor.sdk.plugin.desktop.program;

public interface IJavaProgram {
    String getArgs();

    void setArgs(String args);
}
