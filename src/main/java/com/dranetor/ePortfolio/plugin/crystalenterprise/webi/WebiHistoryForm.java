/*
 * Carries the history page's state between requests: paging position, serialized index, sort
 * order, filter options, selected ids and date-range calendars. reset restores defaults before
 * Struts fills the form from a request. getSerialized and populate turn the form into a base64
 * string of a zipped Java-serialized object and back, though only some fields are restored.
 * WebiHistoryAction reads and rewrites most fields on each request, and WebiHistoryStatusAction
 * reads the stored name.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.FormStateInputStream;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

public class WebiHistoryForm extends ActionForm implements ISerializableForm, Serializable
{
   private String m_webiName = null;
   /**
    * Page and index numbers are kept as strings, "1" by default. WebiHistoryAction parses them and
    * writes them back after each fetch.
    */
   private String m_pageNum = "1";
   private String m_indexNum = "1";
   /**
    * Base64 form of the action's serialized paging index. WebiHistoryAction reuses it only when it
    * equals the copy kept in the session.
    */
   private String m_indexString = null;
   private String m_action = null;
   private String m_sortOrder = null;
   /**
    * Ids of the ticked instances, parsed as integers by WebiHistoryAction before a bulk action and
    * cleared after it.
    */
   private String[] m_objIds = null;
   private String m_objId = null;
   /**
    * When null, the action picks "all" or "completed" from the user's rights; "completed" adds a
    * status clause.
    */
   private String m_filter = null;
   protected List		timeItems; // metadata for user's selected Date & Time format/timezone
   protected boolean useSearch;   // whether the date range search is applied
	
   public String getWebiName()
   {
      return m_webiName;
   }

   public void setWebiName(String webiName)
   {
      this.m_webiName = webiName;
   }

   public String getPageNum()
   {
      return m_pageNum;
   }

   public void setPageNum(String pageNum)
   {
      this.m_pageNum = pageNum;
   }
   
   public String getIndexNum()
   {
      return m_indexNum;
   }

   public void setIndexNum(String indexNum)
   {
      this.m_indexNum = indexNum;
   }

   public String getIndexString()
   {
      return m_indexString;
   }

   public void setIndexString(String indexString)
   {
      this.m_indexString = indexString;
   }
   
   public String getHistoryAction()
   {
      return m_action;
   }

   public void setHistoryAction(String historyAction)
   {
      this.m_action = historyAction;
   }

   public String getSortOrder()
   {
      return m_sortOrder;
   }

   public void setSortOrder(String sortOrder)
   {
      this.m_sortOrder = sortOrder;
   }
   
   public String[] getObjIds()
   {
      return m_objIds;
   }

   public void setObjIds(String[] objIds)
   {
      this.m_objIds = objIds;
   }

   public String getObjId()
   {
      return m_objId;
   }

   public void setObjId(String objId)
   {
      this.m_objId = objId;
   }
   
   public String getFilter()
   {
      return m_filter;
   }

   public void setFilter(String filter)
   {
      this.m_filter = filter;
   }
   
   
   protected boolean onlyUserInstances = false;
   protected boolean hasInstances;
   
   protected CalendarUtils.JavascriptCalendar beginCal;
   protected CalendarUtils.JavascriptCalendar endCal;
   
   public void setBeginCal(CalendarUtils.JavascriptCalendar c)
   {
     beginCal = c;
   }
     
   public CalendarUtils.JavascriptCalendar getBeginCal()
   {
     return beginCal;
   }
   
   
   public void setEndCal(CalendarUtils.JavascriptCalendar c)
   {
     endCal = c;
   }
          
   public CalendarUtils.JavascriptCalendar getEndCal()
   {
     return endCal;
   }   
   
   public void setTimeItems(List l)
   {
     timeItems = l;
   }
   
   public List getTimeItems()
   {
     return timeItems;
   }
   
	public void setUseSearch(boolean b)
	{
	  useSearch = b;
	}   
   
   public boolean getUseSearch()
   {
     return useSearch;
   }
   
	public void setOnlyUserInstances(boolean b)
	{
	  onlyUserInstances = b;
	}   
   
   public boolean getOnlyUserInstances()
   {
     return onlyUserInstances;
   }   
   
	public void setHasInstances(boolean b)
	{
	  hasInstances = b;
	}   

   public boolean getHasInstances()
   {
     return hasInstances;
   }      
   
   /**
    * Struts calls this before filling the form from a request, so every flag ends up false unless
    * the request sets it again; that is how unticked checkboxes read as false. m_objId and
    * m_webiName are not touched and carry over on the same form instance. New calendars are
    * created, so neither calendar is null afterwards.
    */
   public void reset(ActionMapping mapping, HttpServletRequest request)
   {
      super.reset(mapping, request);
      m_pageNum = "1";
      m_indexNum = "1";
      m_indexString = null;
      m_action = null;
      m_sortOrder = null;
      m_objIds = null;
      m_filter = null;
      
      timeItems = null;
      useSearch = false;
      onlyUserInstances = false;
      hasInstances = false;
      
      beginCal = new CalendarUtils.JavascriptCalendar();
      endCal   = new CalendarUtils.JavascriptCalendar();
     
   }
   
   
   /**
    * Writes the whole form as one Java-serialized object inside a single zip entry named
    * historyForm, then base64-encodes the bytes. An IOException yields an empty string. populate
    * must read back this same layout.
    */
   public String getSerialized()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
         ZipOutputStream zos = new ZipOutputStream(baos);
       zos.putNextEntry(new ZipEntry("historyForm"));
         ObjectOutputStream oos = new ObjectOutputStream(zos);
       oos.writeObject(this);
       oos.flush();
       zos.closeEntry();
       zos.finish();
       zos.close();
    }
    catch (IOException ie)
    {
      return "";
    }
    return EncodeUtils.base64Encode(baos.toByteArray());
  }
   
  public void populate(String serializedForm)
  {
    // Reverses getSerialized: base64-decode the string, open the first zip entry and read one
    // object.
    ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
    ZipInputStream zis = null;
    try
    {
         zis = new ZipInputStream(bais);
       zis.getNextEntry();
         // The stream is given the form's class, ActionForm, and the classes of the values its
         // fields hold.
         ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {WebiHistoryForm.class, ActionForm.class,
                 String[].class, ArrayList.class, LabelValueBean.class, CalendarUtils.JavascriptCalendar.class});
       WebiHistoryForm oldForm = (WebiHistoryForm)ois.readObject();
       // Only the ids, name, paging, action, sort, filter and own-instances flag are copied. Time
       // items, the search flag, hasInstances and the calendars keep their current values.
       m_objId = oldForm.getObjId();
       m_webiName = oldForm.getWebiName();
       m_indexNum = oldForm.getIndexNum();
       m_indexString = oldForm.getIndexString();
       m_pageNum = oldForm.getPageNum();
       m_action = oldForm.getHistoryAction();
       m_sortOrder = oldForm.getSortOrder();
       m_objIds = oldForm.getObjIds();
       m_filter = oldForm.getFilter();
       onlyUserInstances = oldForm.getOnlyUserInstances();
    }
    catch (Exception e)
    {
      // keep the current values if the form can't be restored
    }
    finally
    {
      if (zis != null)
      {
        try
        {
          zis.close();
        }
        catch (IOException ie)
        {
        }
      }
    }
  }
   
}
