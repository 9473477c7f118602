// Stand-in (stubs/) for the options of the paginated text format.
package com.dranetor.sdk.plugin.desktop.common;

public interface ITextFormatPaginated {
    int getCharactersPerInch();

    void setCharactersPerInch(int characters);

    int getLinesPerPage();

    void setLinesPerPage(int lines);
}
