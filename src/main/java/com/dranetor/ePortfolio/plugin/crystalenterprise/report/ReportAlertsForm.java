/*
 * Holds the alerts list page's paging position, target object id, search flag and date-range
 * calendars between requests. Struts calls reset before filling the form, which puts page and
 * index back to "1" and creates fresh calendars. getSerialized and populate round-trip the whole
 * form as Base64 text of a zip archive whose single entry holds the Java-serialized form. populate
 * copies every field of the decoded copy onto this instance, and only the classes accepted by
 * isFormClass may appear in that data.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 *
 * ReportAlertsForm is for containing information used in the alerts list page.
 *
 */
public class ReportAlertsForm extends ActionForm
implements ISerializableForm, Serializable {

   /**
    * ReportAlertsAction parses this with Integer.parseInt, so it must be a decimal string; an
    * empty string makes the action fetch the first page of the current index instead.
    */
   private String m_pageNum = "1";
   private String m_indexNum = "1";  // used with index
   /**
    * Base64 text of a serialized Index; the action reuses it only if it equals the copy stored in
    * the session under "reportAlertsIndex." plus the object id.
    */
   private String m_indexString = null; // a serialized index
   /**
    * Used only when the request lacks an objId parameter; if this is also null or empty, the
    * action throws InvalidArg.
    */
   private String m_objId = null;
   protected List timeItems;
   protected boolean useSearch;
   /**
    * The action sets this true once a non-empty list comes back and never clears it; only reset
    * sets it false.
    */
   protected boolean hasInstances;
   protected CalendarUtils.JavascriptCalendar beginCal;
   protected CalendarUtils.JavascriptCalendar endCal;

   public String getPageNum() { return m_pageNum; }
   public void setPageNum(String pageNum) { m_pageNum = pageNum; }
   public String getIndexNum() { return m_indexNum; }
   public void setIndexNum(String indexNum) { m_indexNum = indexNum; }
   public String getIndexString() { return m_indexString; }
   public void setIndexString(String indexString) { m_indexString = indexString; }
   public String getObjId() { return m_objId; }
   public void setObjId(String objId) { m_objId = objId; }

   public void setBeginCal(CalendarUtils.JavascriptCalendar c) { beginCal = c; }
   public CalendarUtils.JavascriptCalendar getBeginCal() { return beginCal; }
   public void setEndCal(CalendarUtils.JavascriptCalendar c) { endCal = c; }
   public CalendarUtils.JavascriptCalendar getEndCal() { return endCal; }
   public void setTimeItems(List l) { timeItems = l; }
   public List getTimeItems() { return timeItems; }
   public void setUseSearch(boolean b) { useSearch = b; }
   public boolean getUseSearch() { return useSearch; }
   public void setHasInstances(boolean b) { hasInstances = b; }
   public boolean getHasInstances() { return hasInstances; }

   public void reset(ActionMapping mapping,
         HttpServletRequest request) {
      super.reset( mapping, request);
      m_pageNum = "1";  // page num and index num should always be reset
      m_indexNum = "1";
      m_indexString = null;
      m_objId = null;
      timeItems = null;
      useSearch = false;
      hasInstances = false;

      // Fresh calendars rather than null, so a search can call getQueryDate on both without a null
      // check.
      beginCal = new CalendarUtils.JavascriptCalendar();
      endCal = new CalendarUtils.JavascriptCalendar();
   }

   /**
    *
    * See ISerializableForm about what properties should be serialized.
    *
    * @return a String that is the serialized form of this object.
    */
   public String getSerialized()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      try {
         ZipOutputStream zos = new ZipOutputStream(baos);
         zos.putNextEntry(new ZipEntry("alertsForm"));
         ObjectOutputStream oos = new ObjectOutputStream(zos);
         oos.writeObject(this);
         // Flushing before closeEntry pushes the object stream's buffered bytes into the entry;
         // finish and close then write the zip trailer before the bytes are encoded.
         oos.flush();
         zos.closeEntry();
         zos.finish();
         zos.close();
      }
      catch(IOException ie) {
         // Failure comes back as an empty string rather than an exception.
         return "";
      }

      return EncodeUtils.base64Encode(baos.toByteArray());
   }

   public void populate(String serializedForm) {

      ByteArrayInputStream bais = new ByteArrayInputStream( EncodeUtils.base64Decode(serializedForm) );
      ZipInputStream zis = null;
      try {
         zis = new ZipInputStream(bais);
         // Only the first entry is read, and its name is not checked.
         zis.getNextEntry();
         ObjectInputStream ois = new ObjectInputStream(zis) {
            protected Class resolveClass(ObjectStreamClass desc)
               throws IOException, ClassNotFoundException {
               // The thrown InvalidClassException is swallowed by the catch below, so the form
               // keeps its current values.
               if ( !isFormClass(desc.getName()) )
                  throw new InvalidClassException(desc.getName(), "unexpected class in form data");
               return super.resolveClass(desc);
            }
         };
         // Fields are copied only after the whole object has been read, so a failed read changes
         // none of them.
         ReportAlertsForm oldForm = (ReportAlertsForm) ois.readObject();

         m_objId = oldForm.getObjId();
         m_indexNum = oldForm.getIndexNum();
         m_indexString = oldForm.getIndexString();
         m_pageNum = oldForm.getPageNum();
         timeItems = oldForm.getTimeItems();
         useSearch = oldForm.getUseSearch();
         hasInstances = oldForm.getHasInstances();
         beginCal = oldForm.getBeginCal();
         endCal = oldForm.getEndCal();
      }
      catch (Exception e) { }
      finally {
         if (zis != null) {
            try {
               zis.close();
            }
            catch (IOException ie) { }
         }
      }
   }

   /**
    * Names must match exactly, so a subclass of a listed class, or a timeItems list that is not an
    * ArrayList, makes populate fail.
    */
   private static boolean isFormClass(String name) {
      return name.equals(ReportAlertsForm.class.getName())
         || name.equals(ActionForm.class.getName())
         || name.equals(ArrayList.class.getName())
         || name.equals(LabelValueBean.class.getName())
         || name.equals(CalendarUtils.JavascriptCalendar.class.getName());
   }


}
