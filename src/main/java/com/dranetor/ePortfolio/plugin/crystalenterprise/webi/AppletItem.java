package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

/** 
 * 
 * An AppletItem is used to cache various parameters that a Java applet may need.
 * 
 */
public class AppletItem
{
  /**
   * WI Session string.
   */
  protected String m_wiSession;
  /**
   * CDZ Session string.
   */
  protected String m_cdzSession;
  /**
   * Document ID string (empty if there is no corresponding document).
   */
  protected String m_docID = "";
  /**
   * Connection string.
   */
  protected String m_conn;
  
  protected String m_newDoc;

  /**
   * Returns the WI Session ID. {@link #setWISession(String)}.
   * @return The WI Session ID.
   */
  public String getWISession() { return m_wiSession; }
  /**
   * Sets the WI Session ID.
   * @param wiSession The WI Session String representation.
   */
  public void setWISession(String wiSession) { m_wiSession = wiSession; }
  /**
   * Retrieves the CDZSession ID used by a Java applet.
   * @return The CDZ Session ID.
   */
  public String getCDZSession() { return m_cdzSession; }
  /**
   * Sets the CDZSession ID used by a Java applet.
   * @param cdzSession The ISession (serialized) String representation.
   */
  public void setCDZSession(String cdzSession) { m_cdzSession = cdzSession; }
  /**
   * Sets the Document ID of the document (in the repository)
   * the user wants to do Report Engine creation.
   * If the user wants to create a document, use {@link #setNewDocument(String)}.
   * @param docID The Document ID String representation.
   */
  public void setDocID(String docID) { m_docID = docID; }
  /**
   * Gets the Document ID of the document
   * to do Report Engine creation on.
   * The returned String is an empty string if there
   * is no Document ID.
   * @return The Document ID String representation.
   */
  public String getDocID() { return m_docID; }
  /**
   * Sets the connection (i.e., cmd-line parameter string)
   * to the mid-tier.
   * @param conn The Connection String representation.
   */
  public void setConnection(String conn) { m_conn = conn; }
  /**
   * Returns the connection (i.e., cmd-line parameter string)
   * to the mid-tier.
   * @return The Connection String representation.
   */
  public String getConnection() { return m_conn; }
  /**
   * Sets the name of the universe if user is creating a document.
   * @param doc The universe name.
   */
  public void setNewDocument(String doc) { m_newDoc = doc; }
  /**
   * Returns the name of the universe if user is creating a document.
   * @return The universe name.
   */
  public String getNewDocument() { return m_newDoc; }
}
