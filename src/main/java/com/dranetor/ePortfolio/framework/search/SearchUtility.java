/*
 * Static helpers shared by search result pages, kept as class-level functions with no instance
 * state. They read optional infostore properties, map plugin progIDs to icon keys and cached view
 * action beans, and turn hit property bags into a readable prompt summary or a query-string
 * fragment. The search service is cached in the HTTP session under SEARCH_SERVICE, so the first
 * call in a session fetches it and later calls reuse it. Selected terms are flattened into a plain
 * category array for the query.
 */
package com.dranetor.ePortfolio.framework.search;

import com.torvevia.search.sdk.ISearchService;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IPluginConfiguration;
import com.dranetor.webapp.util.html.Encoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SearchUtility
{
    public static final String PARENT_ID              = "currid";
    public static final String PARENT_PROGID        = "currprogid";
    public static final String PARENT_TITLE        = "currtitle";
    public static final String SEARCH_TEXT        = "searchtext";
    public static final String VIEW_URL= "viewurl";
    public static final String VIEW_WINPROP = "winprop";
    public static final String PARENT_IS_COMPONENT = "iscomp";
    public static final String RESOURCES    = "com.dranetor.ePortfolio.ApplicationResources";
    public static final int MAX_INSTANCES_TO_SHOW = 5;
    public static final String VIEW = "view";
    public static final String MODIFY_ACTION = "modify";
    public static final String DELIM = ",";
    /**
     * These three separators are combined by GetParametersStr, e.g. "Region: East, West; Year:
     * Q1".
     */
    protected static final String PARAM_SEPARATOR = "; ";
    protected static final String PARAM_NAME_SEPARATOR = ": ";
    protected static final String PARAM_VALUE_SEPARATOR = ", ";
    protected static final String SEARCH_SERVICE = "searchservice";
    /**
     * Parameter names appended by GetLinkString, each written as "&name=value".
     */
    protected static final String QUERYSTR_REPORT = "iReport";
    protected static final String QUERYSTR_PAGE = "iPage";
    protected static final String QUERYSTR_GROUPPATH = "iGroup";
    protected static final String QUERYSTR_GROUPNAME = "iGroupName";
    protected static final int ERROR_INVALID_QUERY = 2;
    protected static final int MAX_SEARCH_TEXT_LENGTH = 50;
    protected static final String ELLIPSIS = "...";
    private static final IDesktopPluginHelper s_defaultHelper = new AbstractPluginHelper(){};

    /**
     * An absent property and a property whose value is null both yield null, so callers cannot
     * tell the two apart.
     */
    protected static Object getPropertyValue(IProperties properties, Object key){
      Object result = null;
      IProperty prop = properties.getProperty(key);
		if (prop!= null){
			result = prop.getValue();
		}
		return result;
    }

   /**
    *  create hashtable with progID, icon key
    */
	protected static Hashtable BuildIconMap(IApplication application) throws SDKException
	{
	    // Hashtable rejects null keys and values, so a plugin whose progID or icon key is null
	    // makes put throw NullPointerException; a repeated progID keeps the last icon key.
	    Hashtable iconMap = new Hashtable();
		try{
			Collection plugins = application.getPluginConfigurations();
			Iterator iterator = plugins.iterator();
			while (iterator.hasNext()){
				// Each configuration is cast to both IDesktopPluginConfig and
				// IPluginConfiguration, so every registered plugin must implement both interfaces.
				IDesktopPluginConfig config = (IDesktopPluginConfig)iterator.next();
				iconMap.put(((IPluginConfiguration)config).getProgID(), config.getIconKey());
			}
			return iconMap;
		} catch (WebException e){
			// The WebException is rethrown wrapped in SDKException.Unexpected, so callers only
			// need to handle SDKException.
			throw new SDKException.Unexpected(e);
		}
	} // end:BuildIconMap()


    /** get the action bean for the named action */

    public static ActionBean GetActionBean(IDesktopPluginConfig config, String actionName, CrystalIdentity ident, IInfoObject obj)
        throws SDKException
    {
        IAction[] actions = config.getActions();
        if (null != actions){
            for (int ai = 0; ai < actions.length; ai++){
                IAction action = actions[ai];
                // The match on name is exact and case-sensitive; a null actionName therefore never
                // matches anything.
                if (action == null || actionName == null || !actionName.equals(action.getName()))
                    continue;
                ActionBean bean = new ActionBean();
                bean.setAction(action);
                // A bean is returned only when obj is non-null; with a null obj every match is
                // skipped and the method falls through to return null.
                if (obj != null){
                    bean.setTargetID(obj.getID());
                    Map params = bean.getParams();
                    if (params != null){
                        // The target ID is also copied into the params map under "objId" so it
                        // travels with the action's parameters.
                        params.put("objId", new Integer(bean.getTargetID()));
                    }
                    return bean;
                }
            }
        }
        return null;
    }

   /**
    * get the view action bean
    * @param viewURLMap holds progID, action bean
    * @param ident current user
    * @param progID if progID's action already exist, return the stored actionbean
    * @param obj infoobject
    * @return action bean
    */
   protected static ActionBean GetViewActionBean(IApplication application, CrystalIdentity ident, 
                                                 String progID, Hashtable viewURLMap, IInfoObject obj) throws SDKException
   {
    // Without a cache map there is nowhere to look up or store beans, so null is returned
    // immediately.
    if (null == viewURLMap) return null;
    
    if(viewURLMap.containsKey(progID)) {
      Object actionBObj = viewURLMap.get(progID);
      if(null != actionBObj) {
          return (ActionBean) actionBObj;
      }        
    } else {
        try{
            IDesktopPluginConfig config = (IDesktopPluginConfig)application.getPluginConfiguration(progID);
            ActionBean actionBean = GetActionBean(config, VIEW, ident, obj);
            if(null != actionBean)
                viewURLMap.put(((IPluginConfiguration)config).getProgID(), actionBean);
            return actionBean;
        } catch (WebException e){
            throw new SDKException.Unexpected(e);
        }
    }
    return null;
   }// end: GetViewActionBean()

   protected static String GetParametersStr(PropertyBag promptsBag)
   {
      String result = "";
      if(null != promptsBag){
         int promptsSize = promptsBag.getInt("SI_TOTAL");
         for(int pi=1; pi<=promptsSize; ++pi) {
            // Prompts are stored under the string keys "1" to SI_TOTAL, so a bag whose SI_TOTAL is
            // 2 is read as items "1" and "2".
            PropertyBag prompt = promptsBag.getItem(Integer.toString(pi)).getPropertyBag();

            PropertyBag values = prompt.getPropertyBag("SI_VALUES");
            int valueSize = values.getInt("SI_TOTAL");

            // Prompts that have no values are left out entirely, and the "; " separator is only
            // added once something has already been written.
            if(valueSize > 0){
                if(result.length() > 0) result += PARAM_SEPARATOR;

                result += prompt.getString(CePropertyID.SI_NAME) + PARAM_NAME_SEPARATOR;

                for(int vi=1; vi<=valueSize; ++vi){
                    if(vi > 1) result += PARAM_VALUE_SEPARATOR;

                    result += values.getString(Integer.toString(vi));
                }
            }
         }
      }
      return result;
   }

   protected static String GetLinkString(PropertyBag linksBag){
      String result = "";
      if((null != linksBag)&&(linksBag.getInt("SI_TOTAL") > 0)){
         //always get the first one from this bag if we have them
         PropertyBag link = linksBag.getItem("1").getPropertyBag();
         result = "&"+QUERYSTR_REPORT+"="+link.getString(CePropertyID.SI_HIT_RID);
         result += "&"+QUERYSTR_PAGE+"="+link.getString(CePropertyID.SI_HIT_PAGE);
         result += "&"+QUERYSTR_GROUPPATH+"="+link.getString(CePropertyID.SI_HIT_GROUP_PATH);
         // The group name loses one leading slash and is JavaScript-encoded, giving a result such
         // as "&iReport=r&iPage=p&iGroup=g&iGroupName=n".
         result += "&"+QUERYSTR_GROUPNAME+"="+Encoder.encodeJS(removePrefixSlash(link.getString(CePropertyID.SI_HIT_GROUP_NAME)));
      }
      return result;
   }

   protected static ISearchService getSearchService(IEnterpriseSession entSession, HttpServletRequest request) throws SDKException
   {
      // The service is stored per HTTP session, so it is fetched from the enterprise session only
      // on the first call in that session.
      ISearchService searchService = (ISearchService)request.getSession().getAttribute(SEARCH_SERVICE);
      if(null == searchService){
         searchService = (ISearchService)entSession.getService("", "SearchService");
         request.getSession().setAttribute(SEARCH_SERVICE, searchService);
      }
      return searchService;
   }

   protected static String[] getSearchCats(ArrayList termsList){
      // A null termsList yields this empty array rather than null.
      String[] searchCats = new String[0];

      ArrayList topicsArray = new ArrayList();
      // collect the categories of all selected terms
      if (null != termsList){

          // first we reform the data
          for (int ti = 0; ti < termsList.size(); ti++)
          {
            // Each element must be a NavigationSearchAction.SelectedTerms, otherwise the cast
            // throws ClassCastException.
            NavigationSearchAction.SelectedTerms terms = (NavigationSearchAction.SelectedTerms) termsList.get(ti);

            for (int eti = 0; eti < terms.getTerms().length; eti++)
            {
                // Terms are appended in list order with duplicates kept, so {"a","b"} followed by
                // {"c","a"} gives {"a","b","c","a"}.
                topicsArray.add(terms.getTerms()[eti]);
            }
          }

          searchCats = new String[topicsArray.size()];
          // and copy them into the result array
          for (int tai = 0; tai < topicsArray.size(); tai++)
          {
              searchCats[tai] = (String) topicsArray.get(tai);
          }

      }
      return searchCats;
    }
   /**
    * if a prefix slash is found, we remove it
    * @param str
    * @return
    */
    protected static String removePrefixSlash(String str){
    	if(null == str)
    		return str;

        // Only one slash is stripped: "//x" becomes "/x", and "" or "x" come back unchanged.
        if(str.startsWith("/"))
            str = str.substring(1);
        return str;
    }
}
