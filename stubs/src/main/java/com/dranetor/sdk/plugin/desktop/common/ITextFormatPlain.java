// Stand-in (stubs/) for the options of the plain text format.
package com.dranetor.sdk.plugin.desktop.common;

public interface ITextFormatPlain {
    int getCharactersPerInch();

    void setCharactersPerInch(int characters);
}
