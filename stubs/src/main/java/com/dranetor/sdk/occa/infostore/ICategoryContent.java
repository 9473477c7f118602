// Stand-in (stubs/) for an object that categories can hold: the ids of the corporate and personal
// categories that list it. Changes to the sets are stored by the next commit.
package com.dranetor.sdk.occa.infostore;

import java.util.Set;

public interface ICategoryContent {
    Set getCorporateCategories();

    Set getPersonalCategories();
}
