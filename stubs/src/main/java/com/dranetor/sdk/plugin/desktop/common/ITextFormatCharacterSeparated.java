// Stand-in (stubs/) for the options of the character-separated text format.
package com.dranetor.sdk.plugin.desktop.common;

public interface ITextFormatCharacterSeparated extends ITextFormatSeparated {
}
