package com.dranetor.ePortfolio.framework.common;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Models a simple query clause.
 */
public class QueryClause
{

    // our possible join operators
    public static final String OP_AND = "AND";    
    /**
     * The join operator is written with a space on each side between items.
     */
    public static final String OP_OR = "OR";
    
    // contains our class elements which will either be clauses or strings.
    private List m_items;
    /**
     * Items are joined with AND unless set otherwise.
     */
    private String m_joinOp = OP_AND;  
    
    /**
     * Set how the items in the clause are joined. Defaults to adding "AND" between the items.
     * @param joinOp Use QueryClause.OP_AND or QueryClause.OP_OR
     */
    public void setJoinOp(String joinOp)
    {
        // No check is made; the string is inserted between items as given.
        m_joinOp = joinOp;
    }

    
    /**
     * @return the join operator between clause items.
     */
    public String getJoinOp()
    {
        return m_joinOp;
    }

    
    /**
     *  Default Constructor    
     */
    public QueryClause()
    {
        m_items = new LinkedList();
    }
    
    public QueryClause(String joinOp)
    {
        m_items = new LinkedList();
        m_joinOp = joinOp;  // any non reserved string can be used.
    }
    
    /**
     * Add a string element to the clause.
     * @param item The string item.
     */
    public void add(String item)
    {
        m_items.add(item);
    }

    
    /**
     * Add a clause to this clause.
     * @param item The clause
     */
    public void add(QueryClause item)
    {
        m_items.add(item);
    }
    
    /**
     * @return the number of items in this clause.
     */    
    public int size()
    {
        // Counts direct items only. A nested clause counts once, even if it is empty.
        return m_items.size();
    }


    /**
     * @return the number of items at the top level of the clause. This checks for trivial QueryClauses
     * that contain nothing but another QueryClause.
     */    
    public int getTopLevelCount()
    {
        // Unwraps chains of single-clause wrappers. A clause holding a clause that holds three
        // strings gives 3.
        if(m_items.size()==1 && (m_items.get(0)instanceof QueryClause))
        {
            return ((QueryClause)m_items.get(0)).getTopLevelCount();
        }
    
        return m_items.size();
    }
    
    
    /**
     * @return A string version of the query.
     */    
    public String toString()
    {
        // must have more than one item to do a join
        if(m_items.size()==0) 
        {
            return "";
        }
        else if(m_items.size()==1)
        {
            // A single item is returned as is, with no join and no parentheses, even if it is a
            // clause.
            return m_items.get(0).toString();
        }
        
        ListIterator li = m_items.listIterator();
        boolean first = true;
        StringBuffer sb = new StringBuffer(256);
        // With OR, the items "a" and "b" become "a OR b".
        String joinOp = new StringBuffer().append(" ").append(m_joinOp).append(" ").toString();
        
        while(li.hasNext())        
        {
            // can be a clause or a string...
            Object item = li.next();
            String sItem = null;
            
            if(item instanceof QueryClause)
            {
                QueryClause qc = (QueryClause)item;
                
                // clause parenthesis are only added if there are multiple entries.
                if(qc.size()==1 && qc.getTopLevelCount()<=1)
                {
                    sItem = qc.toString();
                }
                else if(qc.getTopLevelCount() > 1)
                {
                    // A nested clause with several items is wrapped. Items "a" and an OR clause of
                    // "b" and "c" give "a AND (b OR c)".
                    sItem = new StringBuffer().append("(").append(qc.toString()).append(")").toString();
                }                
            }
            else
            {
                // Only strings and clauses can be added, through the two add overloads.
                sItem = (String)item;
            }
            
            // An empty nested clause leaves sItem null and is skipped with its join. "a", an empty
            // clause and "b" give "a AND b".
            if(sItem!=null)
            {
                if(first)
                {
                    first = false;
                }
                else
                {
                    sb.append(joinOp);
                }
                
                sb.append(sItem);
            }            
        }
        return sb.toString();
    }
}
