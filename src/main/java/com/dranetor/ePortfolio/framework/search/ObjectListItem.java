/*
 * Holds one entry of an object list as plain data, with a getter and setter for every field so
 * views can read it by bean property name. Besides the entry's own details, such as ids, names,
 * type, owner, dates, size, instance counts, score, prompts, view URL and window properties, it
 * can carry the underlying IInfoObject. It can also carry a HitLinkItem of link details and an
 * array of HitInstanceItem entries for top instances. No method computes or checks anything: each
 * getter returns whatever was last set, or the field's starting value.
 */
package com.dranetor.ePortfolio.framework.search;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public class ObjectListItem
{
	/**
	 * An instance row whose String fields start empty and whose end time starts null. Its id
	 * property reads and writes m_instId.
	 */
	public static class HitInstanceItem
	{
		private int m_instId = 0;
		private String m_kind = "";
		private String m_icon = "";
		private java.util.Date m_endTime = null;
		/**
		 * Exposed as the bean property param, not parametersStr.
		 */
		private String m_parametersStr = "";
		private String m_queryStr = "";
	
		// ------------------get & set-------------------
	
		public int getId()
		{
			return m_instId;
		}
	
		public void setId(int id)
		{
			m_instId = id;
		}
	
		public String getKind()
		{
			return m_kind;
		}
	
		public void setKind(String kind)
		{
			m_kind = kind;
		}
	
		public String getIcon()
		{
			return m_icon;
		}
	
		public void setIcon(String icon)
		{
			m_icon = icon;
		}
	
		public java.util.Date getEndTime()
		{
			return m_endTime;
		}
	
		public void setEndTime(java.util.Date time)
		{
			m_endTime = time;
		}
	
		public String getParam()
		{
			return m_parametersStr;
		}
	
		public void setParam(String param)
		{
			m_parametersStr = param;
		}
		
		public String getQueryString()
		{
			return m_queryStr;
		}
		
		public void setQueryString(String s)
		{
			m_queryStr = s;
		}
	}
	
	/**
	 * Every field is a String that starts empty, including the report id and page, which are never
	 * parsed here. The bean names reportName, reportId, page, groupPath and groupName differ from
	 * the field names.
	 */
	public static class HitLinkItem
	{
		private String m_type = "";
		private String m_rname = "";
		private String m_rid = "";
		private String m_pg = "";
		private String m_grouppath = "";
		private String m_groupname = "";
	
		// ------------------get & set-------------------
	
		public String getType()
		{
			return m_type;
		}
	
		public void setType(String type)
		{
			m_type = type;
		}
	
		public String getReportName()
		{
			return m_rname;
		}
	
		public void setReportName(String rname)
		{
			m_rname = rname;
		}
	
		public String getReportId()
		{
			return m_rid;
		}
	
		public void setReportId(String rid)
		{
			m_rid = rid;
		}
	
		public String getPage()
		{
			return m_pg;
		}
	
		public void setPage(String pg)
		{
			m_pg = pg;
		}
	
		public String getGroupPath()
		{
			return m_grouppath;
		}
	
		public void setGroupPath(String gp)
		{
			m_grouppath = gp;
		}
	
		public String getGroupName()
		{
			return m_groupname;
		}
	
		public void setGroupName(String gpn)
		{
			m_groupname = gpn;
		}
	
	}

	/**
	 * Being protected, these fields are also reachable from subclasses and from this package
	 * without the setters. Unlike the nested items' fields, most start at Java defaults: null, 0
	 * or false.
	 */
	protected IInfoObject m_obj;
	
	protected int m_id;
	protected String m_name;
	/**
	 * Read and written only through getNonDecName and setNonDecName, apart from m_name.
	 */
	protected String m_non_dec_name;
	protected String m_description;
	protected String m_type;
	protected String m_owner;
	protected int m_numInstances;
	protected java.util.Date m_date;
	protected int m_size;
	protected java.util.Date m_sentdate;
	protected String m_from;
	protected String m_folder;
	protected int m_lastInstanceId;

	/**
	 * getIsComponent and getHasMoreInstances use the get prefix rather than is, so the bean
	 * properties are named isComponent and hasMoreInstances.
	 */
	protected boolean m_isComponent = false;
	protected String m_score;
	//Prompts info.
	protected String m_prompts = null;

	/**
	 * Exposed as the links property through getLinks and setLinks, and null until set.
	 */
	protected HitLinkItem m_hits = null;
	
	protected ObjectListItem.HitInstanceItem[] m_topinstances = null;

	protected boolean m_hasMoreInstances = false;

	/**
	 * Null until set, along with m_viewWinProp; no URL is built here.
	 */
	protected String m_viewURL = null;
	protected String m_viewWinProp = null;
	
	//------------------ get & set -------------------
	
	public IInfoObject getObj()
	{
		return m_obj;
	}
	
	public void setObj(IInfoObject obj)
	{
		m_obj = obj;
	}
	
	public int getId()
	{
		return m_id;
	}

	public void setId(int id)
	{
		m_id = id;
	}
	
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}
	
	public String getNonDecName()
	{
		return m_non_dec_name;
	}
	
	public void setNonDecName(String nonName)
	{
		m_non_dec_name = nonName;
	}
	
	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}
	
	public String getType()
	{
		return m_type;
	}

	public void setType(String type)
	{
		m_type = type;
	}

	public String getOwner()
	{
		return m_owner;
	}
	
	public void setOwner(String owner)
	{
		m_owner = owner;
	}
	
	public String getFolder()
	{
		return m_folder;
	}
	
	public void setFolder(String folder)
	{
		m_folder = folder;
	}

	public int getNumInstances()
	{
		return m_numInstances;
	}
	
	public void setNumInstances(int numInstances)
	{
		m_numInstances = numInstances;
	}

	public java.util.Date getDate()
	{
		return m_date;
	}

	public void setDate(java.util.Date date)
	{
		m_date = date;
	}
	
	public int getSize()
	{
		return m_size;
	}

	public void setSize(int size)
	{
		m_size = size;
	}
	
	public java.util.Date getSentDate()
	{
		return m_sentdate;
	}

	public void setSentDate(java.util.Date d)
	{
		m_sentdate = d;
	}
	
	public String getFrom()
	{
		return m_from;
	}

	public void setFrom(String s)
	{
		m_from = s;
	}

	public int getLastInstanceId()
	{
		return m_lastInstanceId;
	}

	public void setLastInstanceId(int id)
	{
		m_lastInstanceId = id;
	}
	
	public boolean getIsComponent()
	{
		return m_isComponent;
	}
	
	public void setIsComponent(boolean iscomp)
	{
		m_isComponent = iscomp;
	}

	public String getScore()
	{
		return m_score;
	}

	public void setScore(String s)
	{
		m_score = s;
	}
	
	public HitLinkItem getLinks()
	{
		return m_hits;
	}
	
	public void setLinks(HitLinkItem hl)
	{
		m_hits = hl;
	}

	public String getPrompts()
	{
		return m_prompts;
	}

	public void setPrompts(String ps)
	{
		m_prompts = ps;
	}

	public ObjectListItem.HitInstanceItem[] getTopInstances()
	{
		return m_topinstances;
	}
	
	/**
	 * Stores the caller's array reference as given, so later changes to that array show through
	 * getTopInstances.
	 */
	public void setTopInstances(ObjectListItem.HitInstanceItem[] hInstances)
	{
		m_topinstances = hInstances;
	}
	
	public boolean getHasMoreInstances()
	{
		return m_hasMoreInstances;
	}
	
	public void setHasMoreInstances(boolean moreInst)
	{
		m_hasMoreInstances = moreInst;
	}

	public String getViewURL()
	{
		return m_viewURL;
	}
	
	public void setViewURL(String url)
	{
		m_viewURL = url;
	}

	public String getViewWinProp()
	{
		return m_viewWinProp;
	}
	
	public void setViewWinProp(String winprop)
	{
		m_viewWinProp = winprop;
	}

}
