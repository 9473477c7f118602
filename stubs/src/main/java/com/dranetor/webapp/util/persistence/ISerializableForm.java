// Stand-in (stubs/) for a form that can be saved as a string and restored from it.
package com.dranetor.webapp.util.persistence;

public interface ISerializableForm {
    String getSerialized();

    void populate(String serialized);
}
