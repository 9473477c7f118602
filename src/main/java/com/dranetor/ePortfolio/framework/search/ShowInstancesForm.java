/*
 * Holds the state of an instance listing between requests: the parent object, search text, paging
 * position and view settings. reset clears a fixed subset of these fields. getSerialized writes
 * the whole object as a zipped, Base64-encoded Java serialization string. populate reads such a
 * string back and copies the same subset that reset clears. During that read, populate rejects any
 * class other than this form class or one of its superclasses.
 */
package com.dranetor.ePortfolio.framework.search;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Holds state for the ShowInstancesAction.
 */
public class ShowInstancesForm extends ActionForm implements ISerializableForm, Serializable{

    private String m_searchText = null;
    private int m_pageNum = 0;
    /**
     * -1.0 is the value held before a search result has supplied a page factor, and reset restores
     * it.
     */
    private float m_pageFactor = (float)-1.0;
    private int m_estimatedPage = 0;
    private String m_parentId = null;
    private String m_parentProgID = null;
    private String m_viewURL = null;
    private String m_viewWinProp = null;
    private String m_workspaceHeaderTitle = null;

    public String getSearchText() {return m_searchText;}
    public void setSearchText(String s) {m_searchText = s;}

    public int getPageNum() {return m_pageNum;}
    public void setPageNum(int pn) {m_pageNum = pn;}

    public float getPageFactor() {return m_pageFactor;}
    public void setPageFactor(float pf){m_pageFactor = pf;}

    public int getEstimatedPage() {return m_estimatedPage;}
    public void setEstimatedPage(int ep) {m_estimatedPage = ep;}

    public String getParentProgID()                     {return m_parentProgID;}
    public void setParentProgID     (String parentProgID)   {m_parentProgID = parentProgID;}

    public String getViewURL()                     {return m_viewURL;}
    public void setViewURL     (String viewURL)   {m_viewURL = viewURL;}

    public String getViewWinProp()                     {return m_viewWinProp;}
    public void setViewWinProp     (String vwinProp)   {m_viewWinProp = vwinProp;}


    public void setWorkspaceHeaderTitle(String s) {m_workspaceHeaderTitle = s;}
    public String getWorkspaceHeaderTitle() {return m_workspaceHeaderTitle;}

    public String getParentId() {return m_parentId;}
    public void setParentId(String s) {m_parentId = s;}


    /* resets the properties here */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Clears the search, title, view URL, paging and parent id fields; m_parentProgID and
        // m_viewWinProp keep their values.
        super.reset(mapping, request);
        m_searchText = null;
        m_workspaceHeaderTitle = null;
        m_viewURL      = null;
        m_pageNum = 0;
        m_pageFactor = (float)-1.0;
        m_estimatedPage = 0;
        m_parentId = null;
    } // end reset

    /**
    * Serializes this action form into a zipped, base64 encoded string.
    *
    * @return  Serialized form of this action form.
    */
   public String getSerialized(){
       ByteArrayOutputStream baos = new  ByteArrayOutputStream();
       ZipOutputStream zos;
       try {
           zos = new ZipOutputStream(baos);
           // The object is written as a single entry; populate does not check the entry name and
           // simply reads the first entry.
           zos.putNextEntry(new ZipEntry("historyForm"));
           ObjectOutputStream oos = new ObjectOutputStream(zos);
           oos.writeObject(this);
           // Flushing before closeEntry makes sure the object's buffered bytes are written inside
           // the entry.
           oos.flush();
           zos.closeEntry();
           zos.finish();
           zos.close();
       } catch(IOException ie){ return "";}
       // If an IOException occurs during writing, an empty string is returned instead of an
       // encoded form.
       return EncodeUtils.base64Encode(baos.toByteArray());
   }

   /**
    * Populates ShowInstancesForm from a base64 encoded string.
    *
    * @param serializedForm Base64 encoded form of ShowInstancesForm.
    */
       public void populate(String serializedForm){
           // Reverses getSerialized: Base64-decode, open the first zip entry, then deserialize.
           ByteArrayInputStream bais =
              new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
           ZipInputStream zis = null;
           try {
               zis = new ZipInputStream(bais);
               zis.getNextEntry();
               ObjectInputStream ois = new ObjectInputStream(zis) {
                   // Called for each class descriptor in the stream. Names that isFormClass
                   // rejects stop reading with InvalidClassException, which the catch below
                   // swallows.
                   protected Class resolveClass(ObjectStreamClass desc)
                           throws IOException, ClassNotFoundException {
                       if (!isFormClass(desc.getName()))
                           throw new InvalidClassException(desc.getName(),
                                   "unexpected class in serialized form");
                       return super.resolveClass(desc);
                   }
               };
               // Values are copied field by field into this instance. m_parentProgID and
               // m_viewWinProp are not copied, so they keep their current values.
               ShowInstancesForm newForm = (ShowInstancesForm)ois.readObject();

               m_searchText  = newForm.getSearchText();
               m_workspaceHeaderTitle =    newForm.getWorkspaceHeaderTitle() ;
               m_viewURL = newForm.getViewURL();
               m_pageNum  = newForm.getPageNum() ;
               m_pageFactor =    newForm.getPageFactor() ;
               m_estimatedPage =    newForm.getEstimatedPage() ;
               m_parentId = newForm.getParentId();
           } catch(Exception e){
               // A failure to populate leaves the form unchanged.
           } finally {
               // Errors from close are ignored, so a populate that has already succeeded is not
               // undone by them.
               if (zis != null) {
                   try {
                       zis.close();
                   } catch (IOException ie) {
                   }
               }
           }
       }

   /**
    * Walks from ShowInstancesForm up through each superclass and matches exact class names.
    * ShowInstancesForm, ActionForm and java.lang.Object pass. A subclass of ShowInstancesForm does
    * not pass, because only this class and its ancestors are checked.
    */
   private static boolean isFormClass(String name) {
       for (Class c = ShowInstancesForm.class; c != null; c = c.getSuperclass()) {
           if (c.getName().equals(name))
               return true;
       }
       return false;
   }

}
