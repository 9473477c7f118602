/*
 * Handles topic navigation on the search form in two modes, chosen by the form's act value. With a
 * non-empty act it edits the selected-terms list kept on the form and then shows the refined
 * object list in the workspace. With "del" it removes the first entry whose display name equals
 * the current selection, with "addt" it appends the current selection and its topic term, and any
 * other value leaves the list as it was. With an empty act it builds Topic and TopicRecord beans
 * from the form's topic-hit property bag, localizing some names through the application resource
 * bundle, then stores them on the form and includes the "default" view.
 */
package com.dranetor.ePortfolio.framework.search;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An IdentityAwareAction implementation that handles Topics Navigation request.
 * 
 */
public class NavigationSearchAction extends IdentityAwareAction
{

	/**
	 * Entries of the form's selected-terms list; this action creates each one with exactly one
	 * term, and deletion matches on the display name.
	 */
	public static class SelectedTerms
	{
		private String m_displayName = "";//full name of the topic with selected terms
		private String[] m_terms = null;// selected terms
					
		//get methods
		public String getDisplayName()
		{
			return m_displayName;
		}
		
		public String[] getTerms()
		{
			return m_terms;
		}
	}
	
	/**
	 * One navigation facet whose records are the values under it; the catch-all Others topic
	 * gathers hits that had no values and is added to the list last.
	 */
	public static class Topic
	{
		private String m_name = "";
		private String m_term = "";
		private TopicRecord[] m_records = null;
		private int m_docCount = 0; //if negative then it is Others
		
		//--------------- get -----------------
		public String getName()
		{
			return m_name;
		}
		
		public TopicRecord[] getRecords()
		{
			return m_records;
		}
		
		public int getDocCount()
		{
			return m_docCount;
		}
		
		public String getTerm()
		{
			return m_term;
		}
	}
	
	
	/**
	 * One selectable value with its refine term and document count; value-less topics are also
	 * turned into these and placed under Others.
	 */
	public static class TopicRecord
	{
		private String m_name = "";
		private String m_term = "";
		private int m_docCount = 0;
		
		//--------------- get -----------------
		public String getName()
		{
			return m_name;
		}
		
		public String getTerm()
		{
			return m_term;
		}
		
		public int getDocCount()
		{
			return m_docCount;
		}
	}

    /**
     * Base name passed to ResourceBundle.getBundle for the localized topic labels.
     */
    protected static final String RESOURCE_BUNDLE  = "com.dranetor.ePortfolio.ApplicationResources";
    
	/**
	 * Called by the action servlet to handle topic navigation.
	 */
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	throws IOException, javax.servlet.ServletException, SDKException
	{
		ReportListForm searchListForm = (ReportListForm) form;
		
		String act = searchListForm.getAct();
		
		// A null act also takes this branch, because "".equals(null) is false; it matches neither
		// "del" nor "addt", so the list is only stored back and the workspace is shown.
		if (!"".equals(act))
		{
			String currSelected = searchListForm.getCurrSelected();
									
			//Selected Terms
			ArrayList selected = searchListForm.getSelectedTerms();
			// A missing list is replaced by an empty one, so the form always gets a non-null list
			// back below.
			if (null == selected)
			{
				selected = new ArrayList();
			}
			
			if ("del".equals(act))
			{
				int selectedSize = selected.size();
				for (int i = 0; i < selectedSize; i++)
				{
					// currSelected is dereferenced here, so a "del" request on a non-empty list
					// needs a current selection; if no name matches, the list stays unchanged.
					if (currSelected.equals(((SelectedTerms)selected.get(i)).getDisplayName()) )
					{
						selected.remove(i);
						// Breaking right after the removal keeps the loop from indexing past the
						// shortened list, and only the first of any duplicate display names is
						// removed.
						break;//first selected item only
					}
				}
			}
			else if ("addt".equals(act))
			{
				//Selected Terms
				SelectedTerms term = new SelectedTerms();
				term.m_displayName = searchListForm.getCurrSelected();
				term.m_terms = new String[] {searchListForm.getTopicTerm()};
				selected.add(term);
			}
			searchListForm.setSelectedTerms(selected);//set modified selected
			
			// Opens the object list with the content-search and refine flags set at page 0, under
			// an empty header title.
			WebUtils.showInWorkspaceWithHeaderTitle(	"", 
														"../main/objectList.do?objId=-1&isContentSearch=true&isSearchRefine=true&pageNumber=0", 
														request, 
														response);

		}
		else
		{
			// Topics are rebuilt on every request without an act, with labels in the user's
			// locale.
			InitTopics(searchListForm,UserSettings.getLocale(request));
			
			request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
		}
		return null;	
	}
	
	protected void InitTopics(ReportListForm searchListForm,Locale locale)
	{
		// getBundle, and the uncaught getString lookups for the measure, fallback format and
		// others keys, throw MissingResourceException when the bundle or key is absent.
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE,locale);
		
		ArrayList topics = new ArrayList();
		
		PropertyBag topicsBag = searchListForm.getTopicHits();
		if (topicsBag != null)
		{
			Topic others = null;
			ArrayList otherRecords = null;
			
			int topicsSize = topicsBag.getInt("SI_TOTAL");
			
			for (int i=0;i<topicsSize;i++)
			{
				PropertyBag topicBag = topicsBag.getItem(Integer.toString(i+1)).getPropertyBag();
				PropertyBag recordsBag = topicBag.getPropertyBag(CePropertyID.SI_HIT_VALUES);
				// A topic without a SI_HIT_VALUES bag counts as having zero records.
				int recordsSize = (recordsBag != null) ? recordsBag.getInt("SI_TOTAL") : 0;
							
				// Topics with values become entries in hit order, and those without are folded
				// into one Others topic. For example, A with 2 values, B with 0, C with 1 and D
				// with 0 give the list A, C, Others[B, D].
				if (recordsSize != 0)
				{
					//Topic
					Topic topic = new Topic();
					topic.m_docCount = topicBag.getInt(CePropertyID.SI_HIT_DOCCOUNT);
					topic.m_term = topicBag.getString(CePropertyID.SI_HIT_TERM);
					topic.m_name = topicBag.getString(CePropertyID.SI_NAME);
					
					//special handling
					boolean inFormat = false;
					// Measure and Format get localized names; the checks compare against the raw
					// name read from the bag.
					if ("Measure".equals(topic.m_name))
					{
						topic.m_name = bundle.getString("main.nav.search.measure");
					}
					if ("Format".equals(topic.m_name))
					{
						// Format topics clear their term, and their records try a per-value label
						// key before falling back to the raw name.
						inFormat = true;
						try 
						{
							topic.m_name = bundle.getString("main.nav.search.format");
						}
						catch(MissingResourceException e)
						{
							topic.m_name = bundle.getString("main.nav.search.format.unknown");
						}
						topic.m_term = "";
					}
						
					topic.m_records = new TopicRecord[recordsSize];
					
					//TopicRecords
					for (int j=0;j<recordsSize;j++)
					{	
						PropertyBag recordBag = recordsBag.getItem(Integer.toString(j+1)).getPropertyBag();
						
						//TopicRecord
						TopicRecord record = new TopicRecord();
						if (inFormat)
						{
							try 
							{
								// The key is "main.nav.search.format." followed by the raw record
								// name, so a record named X looks up main.nav.search.format.X.
								record.m_name = bundle.getString("main.nav.search.format." + recordBag.getString(CePropertyID.SI_NAME));
							}
							catch(MissingResourceException e)
							{
								record.m_name = recordBag.getString(CePropertyID.SI_NAME);
							}
						}
						else
						{
							record.m_name = recordBag.getString(CePropertyID.SI_NAME);
						}
						
						record.m_docCount = recordBag.getInt(CePropertyID.SI_HIT_DOCCOUNT);
						record.m_term = recordBag.getString(CePropertyID.SI_HIT_TERM);
						
						topic.m_records[j] = record;
					}
					
					topics.add(topic);
				}
				else //no more records - belongs to 'Others'
				{
					// Others is created lazily on the first value-less topic, so it exists only
					// when at least one such topic appears.
					if (others == null)
					{
						others = new Topic();
						others.m_name = bundle.getString("main.nav.search.others");
						others.m_docCount = -1;
						others.m_term = "";
						
						otherRecords = new ArrayList();
					}
						
					//TopicRecord
					TopicRecord record = new TopicRecord();
					// Each value-less topic becomes one record of Others and keeps its own name,
					// count and term.
					record.m_name = topicBag.getString(CePropertyID.SI_NAME);
					record.m_docCount = topicBag.getInt(CePropertyID.SI_HIT_DOCCOUNT);
					record.m_term = topicBag.getString(CePropertyID.SI_HIT_TERM);
					//add to Other records
					otherRecords.add(record);
				}
			}
				
			if (others != null)
			{ //we have others so convert Records to array	
				// Converted after the loop, which puts Others after every regular topic.
				others.m_records = (TopicRecord[]) (otherRecords.toArray(new TopicRecord[otherRecords.size()]));
				topics.add(others);
			}
		}
		//else no topics - empty ArrayList will be sent to search form
		
		searchListForm.setTopics(topics);
	}
}
