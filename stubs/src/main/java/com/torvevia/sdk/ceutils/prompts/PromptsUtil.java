// Stand-in (stubs/) for the helpers that carry prompt values between an open document and the stored
// processing settings of a document or instance.
package com.torvevia.sdk.ceutils.prompts;

import com.dranetor.sdk.exception.SDKException;
import com.torvevia.rebean.wi.InvalidParameterException;
import com.torvevia.rebean.wi.Prompt;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;
import com.torvevia.sdk.plugin.desktop.webi.IWebiPrompt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PromptsUtil {

    /** Enters the stored values of each prompt into the open document's prompt of that name, if it has one. */
    public static void copyWebiPromptValues(IWebiProcessingInfo source, Prompts target) throws SDKException {
        if (source == null || target == null)
            throw new SDKException.InvalidArg();
        for (Iterator it = source.getPrompts().iterator(); it.hasNext();) {
            IWebiPrompt prompt = (IWebiPrompt) it.next();
            try {
                target.getItem(prompt.getName()).enterValues((String[]) prompt.getValues().toArray(new String[0]));
            } catch (InvalidParameterException e) {
                // a prompt the document no longer has
            }
        }
    }

    /**
     * Stores the values of the open document's prompts (those entered, else those it last ran with)
     * as the values of the same-named stored prompts.
     */
    public static void populateWebiPrompts(Prompts source, IWebiProcessingInfo target) throws SDKException {
        if (source == null || target == null)
            throw new SDKException.InvalidArg();
        for (Iterator it = target.getPrompts().iterator(); it.hasNext();) {
            IWebiPrompt prompt = (IWebiPrompt) it.next();
            try {
                Prompt entered = source.getItem(prompt.getName());
                String[] values = entered.getCurrentValues().length > 0 ? entered.getCurrentValues() : entered.getPreviousValues();
                List stored = prompt.getValues();
                stored.clear();
                stored.addAll(Arrays.asList(values));
            } catch (InvalidParameterException e) {
                // a prompt the document no longer has keeps its values
            }
        }
    }
}
