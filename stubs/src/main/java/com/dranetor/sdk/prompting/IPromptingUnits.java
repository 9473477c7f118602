// Stand-in (stubs/) for the parameters to prompt for.
package com.dranetor.sdk.prompting;

public interface IPromptingUnits {
}
