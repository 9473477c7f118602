// Stand-in (stubs/) for the settings of a binary program: the arguments it is run with.
package com.dranetor.sdk.plugin.desktop.program;

public interface IBinaryProgram {
    String getArgs();

    void setArgs(String args);
}
