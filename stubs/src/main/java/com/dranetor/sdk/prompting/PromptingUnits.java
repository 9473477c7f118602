// Stand-in (stubs/) for the parameters of one prompting, working copies that end holding the answers.
package com.dranetor.sdk.prompting;

import java.util.List;

public class PromptingUnits implements IPromptingUnits, IPromptingResolveUnits {
    private final List m_parameters;

    public PromptingUnits(List parameters) {
        m_parameters = parameters;
    }

    public List getParameters() {
        return m_parameters;
    }
}
