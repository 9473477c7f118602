// Stand-in (stubs/): a profile. SI_PROFILE_TARGETS lists the objects and variables it filters
// (SI_TARGET_ID, SI_UNIVERSE_CLASS, SI_VARIABLE); SI_PROFILE_VALUES its value for users and groups
// (SI_PRINCIPAL_ID, SI_VALUE).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.profile.IProfile;
import com.torvevia.sdk.plugin.desktop.profile.IProfileTarget;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationProfileTarget;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationProfileTargets;

import java.util.List;

public class ProfileObject extends InfoObject implements IProfile {

    public ProfileObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public List getProfileTargets() {
        return new Targets(m_bag.bag("SI_PROFILE_TARGETS"));
    }

    /** A target of a profile, or of a publication (which also names its profile: SI_PROFILE_ID). */
    static class Target extends BagList.BagView implements IProfileTarget, IPublicationProfileTarget {
        Target(PropertyBag bag) {
            super(bag);
        }

        public int getProfileID() {
            return m_bag.getInt("SI_PROFILE_ID");
        }

        public void setProfileID(int profileID) {
            m_bag.setProperty("SI_PROFILE_ID", profileID);
        }

        public int getTargetID() {
            return m_bag.getInt("SI_TARGET_ID");
        }

        public void setTargetID(int targetID) {
            m_bag.setProperty("SI_TARGET_ID", targetID);
        }

        public String getUniverseClass() {
            return string("SI_UNIVERSE_CLASS");
        }

        public String getVariable() {
            return string("SI_VARIABLE");
        }

        public void setVariable(String variable) {
            m_bag.setProperty("SI_VARIABLE", variable);
        }
    }

    /** The targets kept in a bag. */
    static class Targets extends BagList implements IPublicationProfileTargets {
        Targets(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            return new Target((PropertyBag) stored);
        }

        public IPublicationProfileTarget add() {
            return (IPublicationProfileTarget) addBag(new PropertyBag());
        }
    }
}
