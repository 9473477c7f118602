package com.torvevia.sdk.ceutils;

import com.dranetor.sdk.occamgr.internal.IDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Listener that cleans up a session and any attributes that it contains.
 * <p>
 * Clustering is assumed only when the "distributable" context init parameter is "true".
 * <p>
 * Attributes that are to be disposed must implement the {@link IDisposable} interface.
 * They are removed from the session and disposed in the order given by {@link IDisposable#getOrder()}.
 * <p>
 * Exceptions thrown from any <code>dispose</code> invocation are ignored and the remaining
 * attributes are still disposed.
 * <p>
 * If the session being destroyed contains non-disposable attributes, then they are removed but otherwise ignored.
 * <p>
 * To use this listener, ensure that it appears as a <b><code>listener-class</code></b> element
 * inside the <b><code>listener</code></b> definition in the application web.xml descriptor.
 */
public class SessionCleanupListener implements HttpSessionListener  {
   /**
    * Compared case-insensitively at line 68, so "TRUE" or "True" also switch clustering on.
    */
   private static final String DISTRIBUTABLE_KEY = "distributable";
   
   /** Ctor. */
   public SessionCleanupListener() {
      // DO NOTHING
   }

    /**
     * Receives notification that a session has been created.
     * 
     * @param location
     *            the information associated with the session creation.
     */
    public void sessionCreated(final HttpSessionEvent location) {
       // DO NOTHING
    }

    /**
     * Receives notification that a session is about to be invalidated.
     * 
     * Disposes of all attributes that are {@link IDisposable} and sorts by the order defined by {@link IDisposable#getOrder()}.
     * <p>
     * @param object the session event surrounding the session destruction.
     */
    public void sessionDestroyed(final HttpSessionEvent object) {
       // Any failure is swallowed; the container kills the session when we exit.
       try {
          final HttpSession session = object.getSession();
          final ServletContext context = session.getServletContext();
          
          final String distributable = context.getInitParameter(DISTRIBUTABLE_KEY);
          
          // default to non clustering.
          boolean isClustered = false;
          // A missing or non-"true" parameter keeps the non-clustered default.
          if (null != distributable && distributable.equalsIgnoreCase("true")) {
             isClustered = true;
          }          
          
          // grab the attribute names
          final Enumeration names = session.getAttributeNames();
          
          final List atts = new ArrayList();
          
          // convert to an easy iteratable type so that removing
          // attributes does not disturb the enumeration.
          while (names.hasMoreElements()) {
             final String name = (String) names.nextElement();
             atts.add(name);
          }
          
          // collect the atts for sorting.
          final Iterator itr = atts.iterator();
          final List orderedList = new ArrayList(atts.size());
          while (itr.hasNext()) {
             final String name = (String) itr.next();
             
             final Object attr = session.getAttribute(name);
             // Every attribute is removed, disposable or not, before any dispose runs, so disposal
             // happens after the session is emptied.
             session.removeAttribute(name);
             
             if (attr instanceof IDisposable) {
                final IDisposable disposable = (IDisposable) attr;                
                // Only IDisposable values are kept for disposal. Other attributes are dropped
                // after removal.
                orderedList.add(new SortedRecord(disposable));
             }
          }
          
          // Ascending by getOrder(), lowest first. Collections.sort is stable, so records with
          // equal order keep the attribute enumeration order.
          Collections.sort(orderedList);
          
          // The clustered flag is handed unchanged to every dispose call.
          disposeAll(orderedList, isClustered);
       } catch (final Throwable t) {
          // Black hole
       }       
    }  
    
    /**
     * Disposes each record of the sorted list that has not been disposed yet.
     * 
     * @param list the sorted list of records to dispose.
     * @param clustered is this a clustered environment?  If so, then productized
     * classes can clean up cluster state.
     */
    private void disposeAll(final List list, 
          final boolean clustered) {
       // dispose all attrs in the collapsed list.
       final Iterator iter = list.iterator();
       
       // for each disposable:
       //   dispose it if it hasn't already been done by the user (i.e. removing 
       //   disposable attrs from the session themselves).
       while (iter.hasNext()) {
          final SortedRecord disposable = (SortedRecord)iter.next();
          // A delegate that already reports itself disposed is skipped rather than disposed twice.
          if (!disposable.isDisposed()) {
             try {
                disposable.dispose(clustered);   
             } catch (final Throwable t) {
                // ignored so that the remaining records are still disposed
             }
          }
       }
    }    
    
    /**
     * Simple record to wrap a disposable together with its order.
     */
    private final static class SortedRecord implements Comparable {
       private int m_order;
       private IDisposable m_delegate;

       public SortedRecord(final IDisposable delegate) {
           m_delegate = delegate;

           // The order is read once, here. A later change in getOrder() does not affect sorting.
           m_order = m_delegate.getOrder();
       }

       /**
        * Only SortedRecord instances are added to the sorted list, so the final return -1 branch
        * is not reached during the sort.
        */
       public int compareTo(final Object o) {
          if (o == this) {
             return 0;
          }   
          if (o instanceof SortedRecord) {
             final SortedRecord record =  (SortedRecord)o;
             // Explicit comparisons instead of subtraction, so extreme values such as
             // Integer.MIN_VALUE cannot overflow and flip the sign.
             if (m_order < record.m_order) {
                return -1;
             }
             else if (m_order > record.m_order) {
                return 1;
             }
             return 0;
          }
          return -1;
       }

       public void dispose(final boolean distributable) {
          m_delegate.dispose(distributable);
       }
       
       public boolean isDisposed() {
          return m_delegate.isDisposed();
       }
    }    
}
