// Stand-in (stubs/) for what the prompting engine may ask the server (through a logon token).
package com.dranetor.sdk.prompting;

public interface IPromptingInfoProvider {
}
