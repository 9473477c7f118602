// Stand-in (stubs/) for the settings of a script program: the arguments it is run with.
package com.dranetor.sdk.plugin.desktop.program;

public interface IScriptProgram {
    String getArgs();

    void setArgs(String args);
}
