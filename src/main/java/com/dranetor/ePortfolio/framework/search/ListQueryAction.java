/*
 * Turns the universe hits held on the search form into an array of UniverseItem beans, one per hit
 * and in hit order, and hands it to the view under the request attribute "unvlist" before
 * including the "default" forward. Each item copies the hit's id, CUID and title, the form's
 * search text and the hit score, plus the hit objects and hit filters when present. Those arrive
 * as property bags counted by "SI_TOTAL" and keyed by the strings "1" to n. The nested beans have
 * getters only; the enclosing action writes their private fields directly, which Java allows for
 * nested classes.
 */
package com.dranetor.ePortfolio.framework.search;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An IdentityAwareAction implementation that handles querying universes.
 * 
 */
public class ListQueryAction extends IdentityAwareAction
{
	/**
	 * UniverseItem object. 
	 *
	 */
	public static class UniverseItem
	{
		private int m_id = 0;
		private String m_cuid = null;
		private String m_unvTitle = null;
		/**
		 * Same value on every item of one request: the form's search text, not a per-universe
		 * title.
		 */
		private String m_qryTitle = null;
		private String m_score = null;
		/**
		 * Stays null when the hit has no objects, and m_filters likewise when it has no filters,
		 * so views must check for null. A bag that is present with a total of 0 gives an empty
		 * array instead.
		 */
		private String[] m_objNames = null;
		private FilterItem[] m_filters = null;
		
		//------------------ get ---------------------
		
		public int getId()
		{
			return m_id;
		}
		
		public String getCuid()
		{
			return m_cuid;
		}
		
		public String getUnvTitle()
		{
			return m_unvTitle;
		}
		
		public String getQryTitle()
		{
			return m_qryTitle;
		}
		
		public String getScore()
		{
			return m_score;
		}
			
		public String[] getObjNames()
		{
			return m_objNames;
		}
		
		public FilterItem[] getFilters()
		{
			return m_filters;
		}
	}

	/**
	 * FilterItem object. 
	 *
	 */
	public static class FilterItem
	{
		private String m_name = null;
		private String[] m_values = null;
		
		//--------------- get -----------------
		public String getName()
		{
			return m_name;
		}
		
		public String[] getValues()
		{
			return m_values;
		}		
	}
	
	/**
	 * Called by the action servlet to handle query universe action.
	 */
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	throws IOException, javax.servlet.ServletException, SDKException
	{
		// The mapping must pair this action with a ReportListForm, because any other form type
		// fails this cast.
		ReportListForm searchListForm = (ReportListForm) form;
	
		//Universe Hits
		IInfoObjects universes = searchListForm.getUniverseHits();
		
		UniverseItem[] universeItems = new UniverseItem[universes.size()];
		for (int i=0;i<universes.size();i++)
		{
			IInfoObject unv = (IInfoObject)universes.get(i);
			
			UniverseItem item = new UniverseItem();
			item.m_id = unv.getID();
			item.m_cuid = unv.getCUID();
			item.m_unvTitle = unv.getTitle();
			item.m_qryTitle = searchListForm.getFormSearchText();
			// Cast straight to String, so the score property must hold text; a null result stays
			// null through the cast.
			item.m_score = (String)SearchUtility.getPropertyValue(unv.properties(),CePropertyID.SI_HIT_SCORE);
			
			Object propValue = SearchUtility.getPropertyValue(unv.properties(),CePropertyID.SI_HIT_OBJECTS);
			if (null != propValue)
			{
				PropertyBag objsBag = (PropertyBag)propValue;
				int objsSize = objsBag.getInt("SI_TOTAL");
				
				item.m_objNames = new String[objsSize];
				
				for (int oi=1;oi<=objsSize;oi++)
				{
					// Keys are 1-based strings mapped to 0-based slots: with SI_TOTAL 3, keys "1",
					// "2" and "3" fill slots 0 to 2.
					item.m_objNames[oi-1] = objsBag.getString(Integer.toString(oi));
				}	
			}
			
			propValue = SearchUtility.getPropertyValue(unv.properties(),CePropertyID.SI_HIT_FILTERS);
			if (null != propValue)
			{
				PropertyBag filtersBag = (PropertyBag)propValue;
				int filtersSize = filtersBag.getInt("SI_TOTAL");
				
				item.m_filters = new FilterItem[filtersSize];
				
				for (int fi=1;fi<=filtersSize;fi++)
				{
					FilterItem filter = new FilterItem();
					// Each filter is its own nested bag under its 1-based key, holding the
					// filter's name and a sub-bag of its values.
					PropertyBag filterBag = filtersBag.getItem(Integer.toString(fi)).getPropertyBag();
					filter.m_name = filterBag.getString(CePropertyID.SI_HIT_OBJECT);
					
					PropertyBag valuesBag = filterBag.getPropertyBag(CePropertyID.SI_HIT_VALUES);
					// Each filter bag must hold an SI_HIT_VALUES sub-bag, because its total is
					// read here directly.
					int valuesSize = valuesBag.getInt("SI_TOTAL");
					
					filter.m_values = new String[valuesSize];
					
					for (int vi=1;vi<=valuesSize;vi++)
					{
						filter.m_values[vi-1] = valuesBag.getString(Integer.toString(vi));
					}
					
					item.m_filters[fi-1] = filter;
				}
				
			}
			
			universeItems[i] = item;
		}
		
		request.setAttribute("unvlist",universeItems);
		// Including the view writes it into this response; returning null then tells Struts the
		// response is complete and no forward follows.
		request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);
		
		return null;	
	}
}
