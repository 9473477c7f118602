// Stand-in (stubs/) for the definition of a publication: its documents, recipients, profiles and
// output format.
package com.torvevia.sdk.plugin.desktop.publication;

import com.dranetor.sdk.exception.SDKException;

import java.util.Collection;
import java.util.Set;

public interface IPublicationBase {
    /** The ids (Integer) of the documents it runs. */
    Collection getDocuments();

    /** The ids of the users and groups it goes to. */
    Set getPrincipals();

    /** The ids of the users left out. */
    Set getExcludedPrincipals();

    /** The ids of the profiles that filter the documents for each recipient. */
    Set getProfiles();

    /** The variables of the documents each profile filters. */
    IPublicationProfileTargets getProfileTargets();

    /** 0 a user's own profile value comes first, 1 the values of the user and the user's groups are merged. */
    int getProfileResolutionType();

    void setProfileResolutionType(int type);

    /** The ids of the recipients that none of its profiles has a value for. */
    Set getNoProfileUsers() throws SDKException;

    /** 0 the documents' own format, 1 PDF, 2 HTML, 3 Excel. */
    int getOutputFormat();

    void setOutputFormat(int format);
}
