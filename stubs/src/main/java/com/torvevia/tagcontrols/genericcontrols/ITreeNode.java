// Stand-in (stubs/) for a node of the tag controls' tree: one stored object.
package com.torvevia.tagcontrols.genericcontrols;

public interface ITreeNode {
    /** The object's id, as text. */
    String retrieveUid();

    String retrieveTitle();

    /** Whether the node may be chosen (else it may only be browsed). */
    boolean retrieveIsSelectable();

    /** Whether the node holds no nodes to browse. */
    boolean retrieveIsLeaf();

    /** The value a choice of the node hands on (its id, unless the data source sets another). */
    String retrieveValue();
}
