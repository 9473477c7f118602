package com.dranetor.ePortfolio.framework.logon;

import com.dranetor.enterprise.ocaframework.OCAFrameworkException;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for logon.
 * <P>
 */
public class LogonUtils
{
    /**
     * Constructor.
     */
    private LogonUtils()
    {
        // nothing
    }
    
    public static IEnterpriseSession logon(
            HttpServletRequest request, 
            String username, 
            String password,
            String cms,
            String authType) throws SDKException
    {   
        final ISessionMgr mgr = CrystalEnterprise.getSessionMgr();
        
        // For clustering, we need to try and logon to each of the servers listed
        // in the cluster. If we find a correct logon for one of them, use that.
        // If not, try to logon to the group and see if that works.
        
        // first look at what clusters are defined.
        // These can be defined either in a "clusters" resource bundle on the classpath,
        // or in the web.xml, with elements that look like:
        //  <init-param>
        //    <param-name>cms.clusters</param-name>
        //    <param-value>cms1, cms2, cms3</param-value>
        //  </init-param>
        
        String clusters = getAvailableClusters(request);
        StringTokenizer clusterTokenizer = null ; 

        if (clusters != null)
            clusterTokenizer = new StringTokenizer(clusters, ","); 
        
        if (cms == null || cms.length() == 0)
            return mgr.logon(username, password, cms, authType);
        
        if (clusterTokenizer == null || clusterTokenizer.countTokens() == 0)
            return mgr.logon(username, password, cms, authType);
        
        // if the requested cms is a defined cluster, try to find a good server.
        String trimmedCms = cms.trim(); 
        
        while (clusterTokenizer.hasMoreTokens())
        {
            String cluster = clusterTokenizer.nextToken().trim();
                                  
            if (trimmedCms.equalsIgnoreCase(cluster))
            {            
                String servers = getServersForCluster(request, cluster);
                
                if (servers == null)
                    break; // just try to log into the requested cms if they're not defined.
                
                IEnterpriseSession es = null;
                StringTokenizer serversTokenizer = null ; 

                serversTokenizer = new StringTokenizer(servers, ",");
                while (serversTokenizer.hasMoreTokens() && es == null)
                {
                    String serv = serversTokenizer.nextToken().trim();
                    
                    try
                    {
                    es = mgr.logon(username, password, serv, authType);
                    }
                    catch (SDKException e)
                    {
                        Throwable t = e.getCause(); 
                        if (t instanceof OCAFrameworkException.AllServersDown || t instanceof OCAFrameworkException.NotFoundInDirectory);
                        else
                        throw e; 
                    }
                   
                    if (es != null)
                        return es; // got one! 
                }
              
                break; // already tried to log on to all of them, give up now.
            }
        }
        
        // If the cms is not a defined cluster, or we couldn't get into one of the
        // servers, try to log into the requested cms directly. 
        return mgr.logon(username, password, cms, authType);
    }
    
    /**
     * Gets the available clusters.
     * 
     * @param request The http request
     * 
     * @return the clusters
     */
    private static String getAvailableClusters(HttpServletRequest request)
    {
        ResourceBundle bundle; 
        
        try
        {
            bundle = ResourceBundle.getBundle("clusters");
            return bundle.getString("cms.clusters"); // eg cms.clusters=cluster1,cluster2
        }
        catch (MissingResourceException e)
        {
            return request.getSession().getServletContext()
                        .getInitParameter("cms.clusters");
        }
    }

    /**
     * Gets the available servers.
     * 
     * @param request The http request
     * @param clusterName name of the cluster
     * 
     * @return the servers
     */
    private static String getServersForCluster(HttpServletRequest request, String clusterName)
    {
        if (clusterName.startsWith("@"))
            clusterName = clusterName.substring(1);
        
        ResourceBundle bundle; 

        try
        {
            bundle = ResourceBundle.getBundle("clusters");
            return bundle.getString("cms.clusters." + clusterName); // eg cms.clusters.cluster1=server1,server2,server3
        }
        catch (MissingResourceException e)
        {
            return request.getSession().getServletContext()
                        .getInitParameter("cms.clusters." + clusterName);
        }
    }
}
