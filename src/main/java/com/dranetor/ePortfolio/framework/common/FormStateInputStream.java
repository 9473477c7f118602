package com.dranetor.ePortfolio.framework.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the state of a form that the client posted back. Only the classes that the form's state is
 * made of are resolved: any other class, or a proxy, named in the stream fails with
 * InvalidClassException before an object of it is built. Strings need no entry; arrays are named by
 * their array class, such as String[].class.
 */
public class FormStateInputStream extends ObjectInputStream
{
    private final Set m_classNames = new HashSet();

    public FormStateInputStream(InputStream in, Class[] classes) throws IOException
    {
        super(in);
        for (int i = 0; i < classes.length; i++)
        {
            m_classNames.add(classes[i].getName());
        }
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        if (!m_classNames.contains(desc.getName()))
        {
            throw new InvalidClassException(desc.getName(), "unexpected class in form state");
        }
        return super.resolveClass(desc);
    }

    protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
    {
        throw new InvalidClassException("unexpected proxy class in form state");
    }
}
