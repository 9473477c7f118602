// Stand-in (stubs/) for the profile targets of a publication, a list of IPublicationProfileTarget.
package com.torvevia.sdk.plugin.desktop.publication;

import java.util.List;

public interface IPublicationProfileTargets extends List {
    /** A new target at the end. */
    IPublicationProfileTarget add();
}
