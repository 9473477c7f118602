package com.dranetor.ePortfolio.framework.logon;

/**
 * Constants used by the logon actions
 */
public class UserParameters
{	
	public static final int TOKEN_VALID_DAYS = 2;
	public static final int TOKEN_VALID_NUM_OF_LOGONS = 100;
	
	public static final String DEFAULT_AUTHTYPE = "secEnterprise";
}
