/*
 * Checked exception for the My Info View classes that can carry an underlying exception, kept in
 * its own field rather than passed on as the standard cause. The nested SessionExpired subtype
 * records the dashboard id and source page used to handle an expired session.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

/**
 * Internal exception used in MyInfoView class family
 */
public class MyInfoViewException extends Exception {
    private Exception m_underlyingException = null;
 
    /**
     * Package-private constructors mean only code in this package can raise the base type
     * directly.
     */
    MyInfoViewException() {
    }

    MyInfoViewException(String s) {
        super(s);
    }

    MyInfoViewException(Exception e) {
        m_underlyingException = e;
    }
    
    Exception getUnderlyingException() {
        return this.m_underlyingException;
    }

    public static class SessionExpired extends MyInfoViewException {
        public SessionExpired(int dashboardId, String sourcePage) {
            m_dashboardId = dashboardId;
            m_sourcePage = sourcePage;
        }
        
        public int getDashboardId() {
            return m_dashboardId;
        }

        public String getSourcePage() {
            return m_sourcePage;
        }
        
        private int m_dashboardId;
        private String m_sourcePage;
    }
}
