// Stand-in (stubs/) for the prompts of an open document.
package com.torvevia.rebean.wi;

public interface Prompts {
    int getCount();

    Prompt getItem(int index);

    Prompt getItem(String name) throws InvalidParameterException;
}
