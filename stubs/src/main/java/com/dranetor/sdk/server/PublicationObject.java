// Stand-in (stubs/): a publication. SI_PUBLICATION_DOCUMENTS lists the documents it runs;
// SI_PRINCIPALS its recipients (users and groups), SI_EXCLUDED_PRINCIPALS the users left out;
// SI_PUBLICATION_PROFILES its profiles and SI_PROFILE_TARGETS the variables they filter
// (SI_PROFILE_ID, SI_TARGET_ID, SI_VARIABLE); SI_TYPE the profile resolution; SI_FORMATS its output
// format; SI_PROCESSINFO the processing settings taken from its first document.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IProcessingInfo;
import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationProfileTargets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PublicationObject extends DocumentObject implements IPublication {

    public PublicationObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public Collection getDocuments() {
        return new BagList(m_bag.bag("SI_PUBLICATION_DOCUMENTS"));
    }

    public Set getPrincipals() {
        return ids("SI_PRINCIPALS");
    }

    public Set getExcludedPrincipals() {
        return ids("SI_EXCLUDED_PRINCIPALS");
    }

    public Set getProfiles() {
        return ids("SI_PUBLICATION_PROFILES");
    }

    private Set ids(String name) {
        return new BagList.IdSet(m_bag.bag(name));
    }

    public IPublicationProfileTargets getProfileTargets() {
        return new ProfileObject.Targets(m_bag.bag("SI_PROFILE_TARGETS"));
    }

    public int getProfileResolutionType() {
        return m_bag.getInt("SI_TYPE");
    }

    public void setProfileResolutionType(int type) {
        m_bag.setProperty("SI_TYPE", type);
    }

    /** The first format of SI_FORMATS, 0 (the documents' own) when it lists none. */
    public int getOutputFormat() {
        List formats = Server.ids(m_bag.getPropertyBag("SI_FORMATS"));
        return formats.isEmpty() ? 0 : ((Integer) formats.get(0)).intValue();
    }

    public void setOutputFormat(int format) {
        m_bag.setProperty("SI_FORMATS", Server.idList(Collections.singletonList(Integer.valueOf(format))));
    }

    /** The users it goes to: those named and the members of the groups named, but those left out. */
    private Set recipients() throws SDKException {
        Set users = m_store.server().users(getPrincipals());
        users.removeAll(getExcludedPrincipals());
        return users;
    }

    public boolean isSubscribed(int userID) throws SDKException {
        return recipients().contains(Integer.valueOf(userID));
    }

    /** Names the user, who is left out no more. */
    public void subscribe(int userID) throws SDKException {
        Integer user = Integer.valueOf(userID);
        getExcludedPrincipals().remove(user);
        if (!isSubscribed(userID))
            getPrincipals().add(user);
    }

    /** Names the user no more, and leaves the user out when a group named still holds the user. */
    public void unsubscribe(int userID) throws SDKException {
        Integer user = Integer.valueOf(userID);
        getPrincipals().remove(user);
        if (isSubscribed(userID))
            getExcludedPrincipals().add(user);
    }

    /** The recipients for whom none of its profiles has a value, for them or for a group of theirs. */
    public Set getNoProfileUsers() throws SDKException {
        Server server = m_store.server();
        List profiled = new ArrayList();
        for (Iterator it = getProfiles().iterator(); it.hasNext();) {
            PropertyBag profile = server.find(((Integer) it.next()).intValue());
            PropertyBag values = profile == null ? null : profile.getPropertyBag("SI_PROFILE_VALUES");
            for (Iterator v = BagList.items(values).iterator(); v.hasNext();)
                profiled.add(Integer.valueOf(((PropertyBag) v.next()).getInt("SI_PRINCIPAL_ID")));
        }
        Set users = recipients();
        users.removeAll(server.users(profiled));
        return users;
    }

    public void refreshProcessingInfo(IProcessingInfo info) {
        m_bag.setProperty("SI_PROCESSINFO", ((PropertyBag) info.properties()).copy());
    }
}
