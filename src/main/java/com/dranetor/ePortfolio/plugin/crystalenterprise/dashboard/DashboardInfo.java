package com.dranetor.ePortfolio.plugin.crystalenterprise.dashboard;

import java.io.Serializable;

/**
 * Dashboard Info to maintain data used by different dashboard spas.
 */
public class DashboardInfo implements Serializable {
    /**
     * See comment above setter.
     */
	private String rootDashboardId = null;

    /**
     * See comment above setter.
     */
	private String discussionId = null;

    /**
     * See comment above setter.
     */
	private String title = null;

    /**
     * See comment above setter.
     */
	private String titleImage = null;

    /**
     * See comment above setter.
     */
	private String titleLink = null;

    /**
     * See comment above setter.
     */
	private String initView = null;

    /**
     * See comment above setter.
     */
	private String navNames = null;

    /**
     * See comment above setter.
     */
	private String topBarShown = null;

    /**
     * See comment above setter.
     */
	private String navPos = null;

    /**
     * See comment above setter.
     */
	private String url = null;

    /**
     * See comment above setter.
     */
	private String ctxt = null;

    /**
     * See comment above setter.
     */
	private String menu = null;

    /**
     * See comment above setter.
     */
	private String linkType = null;

    /**
     * See comment above setter.
     */
	private String fromLogin = null;

    /**
     * See comment above setter.
     */
	private String noAppHome = null;

	/**
     * See comment on setter.
	 * @return Returns the rootDashboardId.
	 */
	public String getRootDashboardId() {
		return rootDashboardId;
	}
	
    /**
     * ID of the root dashboard.
     * 
     * @param rootDashboardId The rootDashboardId to set.
     */
    public void setRootDashboardId(String rootDashboardId) {
        // Holds an int id as text. ViewDashboardAction stores "-1" when no top dashboard was
        // found.
        this.rootDashboardId = rootDashboardId;
    }
    
	/**
     * See comment on setter.
	 * @return Returns the discussionId.
	 */
	public String getDiscussionId() {
		return discussionId;
	}
	
    /**
     * ID of the discussion associated with either the root dashboard, or the selected subdashboard.
     * 
     * @param discussionId The discussionId to set.
     */
    public void setDiscussionId(String discussionId) {
        // Also "-1" when none was found. For corporate dashboards opened with initView it equals
        // the root id.
        this.discussionId = discussionId;
    }
    
	/**
     * See comment on setter.
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	
    /**
     * Title of the root dashboard.
     * 
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
	/**
     * See comment on setter.
	 * @return Returns the titleImage.
	 */
	public String getTitleImage() {
		return titleImage;
	}
	
    /**
     * @param titleImage The titleImage to set.
     */
    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }
    
	/**
     * See comment on setter.
	 * @return Returns the titleLink.
	 */
	public String getTitleLink() {
		return titleLink;
	}
	
    /**
     * Link that views the root dashboard.
     * @param titleLink The titleLink to set.
     */
    public void setTitleLink(String titleLink) {
        this.titleLink = titleLink;
    }
    
	/**
     * Flag indicates whether the view is the init view when becomes active.
     * 
	 * @return Returns the initView.
	 */
	public String getInitView() {
		return initView;
	}
	
    /**
     * Flag indicates whether the view is the init view when becomes active.
     * 
     * @param initView The initView to set.
     */
    public void setInitView(String initView) {
        // Kept as text: ViewDashboardAction either stores "true" or leaves it null.
        this.initView = initView;
    }

    /**
     * Path looks like: csv of dashboard titles.
     * 
	 * @return Returns the navNames.
	 */
	public String getNavNames() {
		return navNames;
	}
	
    /**
     * Path looks like: csv of titles of dashboards along the path.
     * 
     * @param navNames The navNames to set.
     */
    public void setNavNames(String navNames) {
        // Titles joined with ",". For a corporate dashboard at level 1 or below it holds just that
        // dashboard's title.
        this.navNames = navNames;
    }

	/**
     * Looks like: 0,<index>,-1
     * 
	 * @return Returns the navPos.
	 */
	public String getNavPos() {
		return navPos;
	}

    /**
     * Looks like: 0,<index>,-1
     * 
     * @param navPos The navPos to set.
     */
    public void setNavPos(String navPos) {
        // For example, menu index 3 gives "0,3,-1".
        this.navPos = navPos;
    }

	/**
     * See comment on setter.
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}

	/**
     * If true, the topbar is rendered, else not rendered.
     * 
	 * @return Returns the topBarShown.
	 */
	public String getTopBarShown() {
		return topBarShown;
	}

    /**
     * If true, the topbar is rendered, else not rendered.
     * 
     * @param topBarShown The topBarShown to set.
     */
    public void setTopBarShown(String topBarShown) {
        // Copied unchanged from the topBarShown request parameter, so it may be null or any text.
        this.topBarShown = topBarShown;
    }

	/**
     * Path looks like: my-page0
     * @param url The url to set.
     */
    public void setUrl(String url) {
        // For personal dashboards ViewDashboardAction sets this together with ctxt
        // "aa-myanalytics", menu "mymenu" and linkType "mypage".
        this.url = url;
    }

	/**
     * Path: looks like: aa-myanalytics
     * @return Returns the ctxt.
     */
	public String getCtxt() {
		return ctxt;
	}

    /**
     * @param ctxt The ctxt to set.
     */
    public void setCtxt(String ctxt) {
        this.ctxt = ctxt;
    }

	/**
     * Path: looks like: mymenu
     * @return Returns the menu.
     */
	public String getMenu() {
		return menu;
	}

    /**
     * @param menu The menu to set.
     */
    public void setMenu(String menu) {
        this.menu = menu;
    }

	/**
     * Path: looks like mypage
     * @return Returns the linkType.
     */
	public String getLinkType() {
		return linkType;
	}

    /**
     * @param linkType The linkType to set.
     */
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

	/**
	 * @return Returns the fromLogin.
	 */
	public String getFromLogin() {
		return fromLogin;
	}

    /**
     * @param fromLogin The fromLogin to set.
     */
    public void setFromLogin(String fromLogin) {
        // ViewDashboardAction stores the four-letter text "null", which is not a null reference.
        this.fromLogin = fromLogin;
    }

	/**
	 * @return Returns the noAppHome.
	 */
	public String getNoAppHome() {
		return noAppHome;
	}
    /**
     * @param noAppHome The noAppHome to set.
     */
    public void setNoAppHome(String noAppHome) {
        // Set to "true" on every path that reaches the session attribute.
        this.noAppHome = noAppHome;
    }

    /**
     * Resets this object back exactly as if it was just created.
     */
    public void reset()
    {
        // Must clear every field, because a field added to the class but not here survives reset.
        // Order does not matter.
        rootDashboardId = null;
        discussionId = null;
        title = null;
        titleImage = null;
        titleLink = null;
        initView = null;
        navNames = null;
        navPos = null;
        url = null;
        ctxt = null;
        menu = null;
        linkType = null;
        fromLogin = null;
        noAppHome = null;
        topBarShown = null;
    }
}
