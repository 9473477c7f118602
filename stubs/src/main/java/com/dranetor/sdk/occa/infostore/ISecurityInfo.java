// Stand-in (stubs/) for the rights the logged-on user holds on an object.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

public interface ISecurityInfo {
    boolean checkRight(int right) throws SDKException;

    boolean[] checkRights(int[] rights) throws SDKException;

    boolean[] checkRights(int[] rights, boolean cache) throws SDKException;

    boolean checkCustomRight(int right, String kind) throws SDKException;

    boolean[] checkCustomRights(int[] rights, String[] kinds, boolean cache) throws SDKException;
}
