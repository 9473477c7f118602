package com.dranetor.ePortfolio.appconfig;

/**
 * Represents an action object for ePortfolio.
 */
public interface IAction {

	/**
	 * Get the ID of the description listed underneath the action.
	 */
	public String getDescriptionID();

	/**
	 * Get the path to the action. This path does not include the InfoStore URL. 
	 * You should append the path to the InfoStoreURL to access the action.
	 */
	public String getPath();

	/**
	 * Get the name of the action. This name is used internally to identify the action
	 * as the same action; for example, the 'View' actions for the Default view and thumbnail view
	 * have the same name. 
	 */
	public String getName();

	/**
	 * Get the right ID representing the right required to execute the action. You can use
	 * this ID to check if the user has permission to execute the action.
	 */
	public Integer getRight();
	
	/**
	 * Returns the windowProps parameter for use with the maximized viewer, indicating whether
	 * the report should be opened in a new window at what size, with a toolbar, etc.
	 * @return The windowProps parameter to be passed along 
	 */
	public String getWindowProps();
	
	/**
	* Indicates whether this action should be executed by default e.g. user clicks on the icon instead 
	* of the context menu.
	* @return True if the action should be executed by default, otherwise false.
	 */
	public boolean isDefault();
}
