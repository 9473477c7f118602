// Stand-in (stubs/) for a prompt of an open document.
package com.torvevia.rebean.wi;

public interface Prompt {
    String getName();

    String[] getCurrentValues();

    String[] getPreviousValues();

    void enterValues(String[] values);
}
