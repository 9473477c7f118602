package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Class that represents the Struts ActionForm needed for scheduling.
 * Basically, this will need to hold whatever our HTML is generating for it to
 * use
 */
public class ObjectPackageScheduleForm extends BasicScheduleForm
{
	// This the ID of the object package.
	protected int m_id;
	// This is based on the tabs we are looking for.
	// value represents what is currently selected, and the next section to toggle
	protected String m_tab;
	protected String m_nextTab;
	// This is the regular title of the object
	protected String m_title;

	// This is the newly user generated title.
	protected String m_instanceTitle;

	// The components of the package that get scheduled along with it
	protected IInfoObjects m_componentList;
	// Used for choosing the components.
	protected int m_compId;


	// Paging state for the component list.
	private String m_pageNum = "1";
	private String m_indexNum = "1";
	private String m_indexString = null;
	private String m_sortOrder = null;


	// which sections are expanded
	private boolean m_runtimeExpanded = true;
	private boolean m_destinationExpanded = false;
	private boolean m_componentsExpanded = false;
	private boolean m_serverGroupsExpanded = false;
	protected boolean m_eventsExpanded = false;


    public ObjectPackageScheduleForm()
    {
        clearForm();
    }

	/**
	 * Delegates to the reset of the base form.
	 *
	 */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
    }

	/**
	 * Reset all of the requisite elements of the form, primarily used in
	 * cases where a new object ID is being processed and the information should
	 * be clear
	 *
	 */
    public void clearForm()
    {
		super.clearForm();

		m_id = 0;
		// This is based on the tabs we are looking for.
		// This is what is currently selected, we will search through
		m_tab = null;
		m_nextTab = null;

		// This is the regular title of the object
		m_title = "";
		// This is the newly user generated title.
		m_instanceTitle = "";

		// This is the component selection
		m_componentList = null;
		m_compId = 0;

		// we need to get rid of the pageNum
		m_pageNum = "1";
		// we need to get rid of the indexNum
		m_indexNum = "1";
		// we need to get rid of the indexString
		m_indexString = null;
		// we need to get rid of the sortOrder
		m_sortOrder = null;

		// reset which sections are expanded
		m_runtimeExpanded = true;
		m_destinationExpanded = false;
		m_componentsExpanded = false;
		m_serverGroupsExpanded = false;
		m_eventsExpanded = false;
    }

    public int getId()
    {
        return m_id;
    }

    public void setId(int value)
    {
        m_id = value;
    }

	public String getTab()
	{
		return m_tab;
	}

	public void setTab(String tab)
	{
		m_tab = tab;
	}

	public String getNextTab()
	{
		return m_nextTab;
	}

	public void setNextTab(String tab)
	{
		m_nextTab = tab;
	}


	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public String getInstanceTitle()
	{
		return m_instanceTitle;
	}

	public void setInstanceTitle(String instanceTitle)
	{
		m_instanceTitle = instanceTitle;
	}

	public IInfoObjects getComponentList()
	{
		return m_componentList;
	}

	public void setComponentList(IInfoObjects objs)
	{
		m_componentList = objs;
	}

	public int getCompId()
	{
		return m_compId;
	}

	public void setCompId(int value)
	{
		m_compId = value;
	}

	public String getPageNum()
	{
		return m_pageNum;
	}

	public void setPageNum(String pageNum)
	{
		m_pageNum = pageNum;
	}

	public String getIndexNum()
	{
		return m_indexNum;
	}

	public void setIndexNum(String indexNum)
	{
		m_indexNum = indexNum;
	}

	public String getIndexString()
	{
		return m_indexString;
	}

	public void setIndexString(String indexString)
	{
		m_indexString = indexString;
	}

	public String getSortOrder()
	{
        return m_sortOrder;
	}

	public void setSortOrder(String sortOrder)
	{
		m_sortOrder = sortOrder;
	}

	public boolean isRuntimeExpanded()
	{
		return m_runtimeExpanded;
	}

	public void setRuntimeExpanded(boolean runtimeExpanded)
	{
		m_runtimeExpanded = runtimeExpanded;
	}

	public boolean isDestinationExpanded()
	{
		return m_destinationExpanded;
	}
	public void setDestinationExpanded(boolean destinationExpanded)
	{
		m_destinationExpanded = destinationExpanded;
	}

	public boolean isComponentsExpanded()
	{
		return m_componentsExpanded;
	}

	public void setComponentsExpanded(boolean componentsExpanded)
	{
		m_componentsExpanded = componentsExpanded;
	}

	public boolean isServerGroupsExpanded()
	{
		return m_serverGroupsExpanded;
	}

	public void setServerGroupsExpanded(boolean serverGroupsExpanded)
	{
		m_serverGroupsExpanded = serverGroupsExpanded;
	}

	public boolean isEventsExpanded()
	{
		return m_eventsExpanded;
	}

	public void setEventsExpanded(boolean eventsExpanded)
	{
		m_eventsExpanded = eventsExpanded;;
	}
}
