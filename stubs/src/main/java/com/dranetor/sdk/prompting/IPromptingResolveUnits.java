// Stand-in (stubs/) for the parameters a prompting ended with, holding the answers.
package com.dranetor.sdk.prompting;

public interface IPromptingResolveUnits {
}
