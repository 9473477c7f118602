package com.dranetor.ePortfolio.framework.search;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.FormStateInputStream;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * this structure is the main model object for the report list page
 * it alos holds all form data.
 * a report is stored/retrived using strut action mechanism
 * the object data that needs to be serialised
 * are all fields except those that don't make sense to restore
 */
public class ReportListForm extends ActionForm implements ISerializableForm, Serializable
{

    /* CONTROLLER */
    private int     m_lastFID = 0;
    private int     m_lastCID = 0;
    private String  m_searchText = ""; //text as displayed
    private String  m_searchParam = ""; //"searchparam" key passed in from the caller (used internally)
    /**
     * user query type (Standard | Metadata | Select metadata)
     */
    private String  m_type = null;
    private boolean m_checkboxesShown = true;
    private boolean m_showDefaultActionOnly = false;
    // attributes passing in the page info to the jsp:
    /**
     * object attribute IndexString
     */
    private String  m_objectIndex = null;
    /**
     * object total pagenumber
     */
    private int  m_objectPageNum = 0;
    /**
     * object current index
     */
    private int  m_objectIndexNum = 1;
    /**
     * total document count for certain query
     */
    private int m_totalDocsCount = 0;
    /**
     * total instance count for certain query
     */
    private int m_totalInstCount = 0;
    /**
     * estimated pages for loading report
     */
    private int m_estimatedPage = 0;
    /**
     * folder attribute IndexString
     */
    private String m_folderIndex = null;
    /**
     * folder total pagenumber
     */
    private int  m_folderPageNum = 0;
    /**
     * folder current index
     */
    private int  m_folderIndexNum = 1;

    private boolean m_mayDeleteCat = false;
    private boolean m_mayCreateCat = false;


    /**
     * Server side script generated #of instance found for the universe search
     */
    private int m_nbHit = 0;
    /**
     * universe hits or null if no search is performed
     */
    private IInfoObjects m_univHits = null;
    /**
     * topic hits or null if no search is performed
     */
    private PropertyBag m_topicHits = null;
    /**
     * suggestions
     */
    private PropertyBag m_suggestions = null;
    /**
     * the title displayed in the header
     */
    protected String m_workspaceHeaderTitle;

    protected String m_truncatedSearchText;

    private java.util.ArrayList m_selectedTerms;
    private String m_currSelected;
    private String m_act = "";
    private java.util.ArrayList m_topics = null;
    private String m_tterm = "";

    /**
     * Creates a new ReportListForm object.
     */
    public ReportListForm(){
      super();
    }

    /**
     * This method is invoked by Struts before each access of this ActionForm instance.
     * @param   mapping ActionMapping object for this struts action
     * @param   request HttpServletRequest object for the current request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request){
      m_lastFID = 0;
      m_lastCID = 0;
      m_type = null;
      m_objectIndex = null;
      m_objectPageNum = 0;
      m_objectIndexNum = 1;
	  m_folderIndex = null;
      m_folderPageNum = 0;
      m_folderIndexNum = 1;
      m_mayDeleteCat = false;
      m_mayCreateCat = false;
      m_act = "";
      m_tterm = "";

      m_workspaceHeaderTitle = null;
      m_estimatedPage = 0;
    }

    public int getLastFID(){
        return m_lastFID;
    }

    public void setLastFID(int lastFID){
        m_lastFID = lastFID;
    }

    public int getLastCID(){
        return m_lastCID;
    }

    public void setLastCID(int lastCID){
        m_lastCID = lastCID;
    }

    public void setFormSearchText(String v){
        m_searchText = v;
    }
    public String getFormSearchText(){
        return m_searchText;
    }

    public void setSearchParam(String v){
        m_searchParam = v;
    }
    public String getSearchParam(){
        return m_searchParam;
    }

    public String getType(){
        return m_type;
    }

    public void setType(String value){
        m_type = value;
    }

    public boolean isCheckboxesShown(){
        return m_checkboxesShown;
    }

    public void setCheckboxesShown(boolean checkboxesShown){
        m_checkboxesShown = checkboxesShown;
    }

    public boolean isShowDefaultActionOnly(){
        return m_showDefaultActionOnly;
    }
    public void setShowDefaultActionOnly(boolean b){
        m_showDefaultActionOnly = b;
    }

    public String getObjectIndexString(){
        return m_objectIndex;
    }
    public void setObjectIndexString(String value){
        m_objectIndex = value;
    }
    public int getObjectPageNum(){
        return m_objectPageNum;
    }
    public void setObjectPageNum(int value){
        m_objectPageNum = value;
    }
    public int getObjectIndexNum(){
        return m_objectIndexNum;
    }
    public void setObjectIndexNum(int value){
        m_objectIndexNum = value;
    }

    public String getFolderIndexString(){
        return m_folderIndex;
    }
    public void setFolderIndexString(String value){
        m_folderIndex = value;
    }
    public int getFolderPageNum(){
        return m_folderPageNum;
    }
    public void setFolderPageNum(int value){
        m_folderPageNum = value;
    }
    public int getFolderIndexNum(){
        return m_folderIndexNum;
    }
    public void setFolderIndexNum(int value){
        m_folderIndexNum = value;
    }
	public boolean isMayDeleteCat() {
		return m_mayDeleteCat;
	}
	public void setMayDeleteCat(boolean m_mayDeleteCat) {
		this.m_mayDeleteCat = m_mayDeleteCat;
	}
	public boolean isMayCreateCat() {
		return m_mayCreateCat;
	}
	public void setMayCreateCat(boolean m_mayCreateCat) {
		this.m_mayCreateCat = m_mayCreateCat;
	}
	public String getAct() {
		return m_act;
	}
	public void setAct(String action) {
		this.m_act = action;
	}
    public void setCountHit(int c){
        m_nbHit = c;
    }
    public int getCountHit(){
        return m_nbHit;
    }
    public IInfoObjects getUniverseHits(){
        return m_univHits;
    }
    public void setUniverseHits(IInfoObjects unv){
        m_univHits = unv;
    }
    public PropertyBag getTopicHits(){
        return m_topicHits;
    }
    public void setTopicHits(PropertyBag t){
        m_topicHits = t;
    }
    public PropertyBag getSuggestions(){
        return m_suggestions;
    }
    public void setSuggestions(PropertyBag s){
        m_suggestions = s;
    }
    public void setTotalDocCount(int c){
        m_totalDocsCount = c;
    }
    public int getTotalDocCount(){
        return m_totalDocsCount;
    }
    public void setTotalInstCount(int c){
       m_totalInstCount = c;
    }
   public int getTotalInstCount(){
        return m_totalInstCount;
    }
    public int getEstimatedPage(){
        return m_estimatedPage;
    }
    public void setEstimatedPage(int estimatedPage){
        m_estimatedPage = estimatedPage;
    }
    public java.util.ArrayList getSelectedTerms() {
        return m_selectedTerms;
    }
    public void setSelectedTerms(java.util.ArrayList list) {
        m_selectedTerms = list ;
    }

    public String getCurrSelected() {
        return m_currSelected;
    }
    public void setCurrSelected(String string) {
        m_currSelected = string;
    }

	public java.util.ArrayList getTopics() {
		return m_topics;
	}
	public void setTopics(java.util.ArrayList topics) {
		this.m_topics = topics;
	}
	public String getTopicTerm() {
		return m_tterm;
	}
	public void setTopicTerm(String term) {
		this.m_tterm = term;
	}
    /**
     * the title that will be displayed on top of the workspace (including metadata qualified query)
     * ex. search cash unitTitle:"a b" on topic "finance" and category "dep"
     */
    public void setWorkspaceHeaderTitle(String s){
        m_workspaceHeaderTitle = s;
    }
    public String getWorkspaceHeaderTitle(){
        return m_workspaceHeaderTitle;
    }
    /**
     * truncated search text if it is too long
     * @param v
     */
    public void setTruncatedSearchText(String v){
    	m_truncatedSearchText = v;
    }
    public String getTruncatedSearchText(){
    	return m_truncatedSearchText;
    }

    public String getSerialized(){
      ByteArrayOutputStream baos=null;
      try {
          baos = new ByteArrayOutputStream();
          ZipOutputStream zos = new ZipOutputStream(baos);
          ZipEntry ze = new ZipEntry("reportListForm");
          zos.putNextEntry(ze);
          ObjectOutputStream oos = new ObjectOutputStream(zos);
          oos.writeObject(this);
          oos.flush();
          zos.closeEntry();
          zos.finish();
          zos.close();
      }catch (IOException ie){
          return "";
      }
      return EncodeUtils.base64Encode(baos.toByteArray());
    }

    public void populate(String str){

      ByteArrayInputStream bais =
         new ByteArrayInputStream(EncodeUtils.base64Decode(str));

      ZipInputStream zis = null;
      try{
        zis = new ZipInputStream(bais);
        zis.getNextEntry();
        ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {ReportListForm.class, ActionForm.class, ArrayList.class});
        ReportListForm oldForm =  (ReportListForm)ois.readObject();
        m_searchParam = oldForm.getSearchParam();
        m_searchText = oldForm.getFormSearchText();
        m_lastFID = oldForm.getLastFID();
        m_lastCID = oldForm.getLastCID();
        m_type = oldForm.getType();
        m_objectIndex = oldForm.getObjectIndexString();
        m_objectPageNum = oldForm.getObjectPageNum();
        m_objectIndexNum = oldForm.getObjectIndexNum();
        m_folderIndex = oldForm.getFolderIndexString();
        m_folderPageNum = oldForm.getFolderPageNum();
        m_folderIndexNum = oldForm.getFolderIndexNum();
        m_mayDeleteCat = oldForm.isMayDeleteCat();
        m_mayCreateCat = oldForm.isMayCreateCat();
        m_act = oldForm.getAct();

        m_nbHit = oldForm.getCountHit();
        m_topicHits = oldForm.getTopicHits();
        m_univHits = oldForm.getUniverseHits();
        m_showDefaultActionOnly = oldForm.isShowDefaultActionOnly();
        m_workspaceHeaderTitle = oldForm.getWorkspaceHeaderTitle();
        m_truncatedSearchText = oldForm.getTruncatedSearchText();
        m_estimatedPage = oldForm.getEstimatedPage();
        m_selectedTerms = oldForm.getSelectedTerms();
        m_currSelected = oldForm.getCurrSelected();
        m_topics = oldForm.getTopics();
        m_tterm = oldForm.getTopicTerm();
      } catch (Exception e){
          //do nothing
      } finally {
        if (zis != null) {
          try {
            zis.close();
          } catch (IOException ie) {
          }
        }
      }
   }
}
