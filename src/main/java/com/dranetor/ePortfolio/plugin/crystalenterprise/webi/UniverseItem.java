package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

/**
 * A universe in the lists of universes (to start a new document from, to choose the default one):
 * its id, name, owner, the folder path it lives in and its connection string.
 */
public class UniverseItem
{
  private int m_id;
  private String m_name;
  private String m_owner;
  private String m_domain;
  private String m_connection;

  public void setId(int id) { m_id = id; }
  public void setName(String name) { m_name = name; }
  public void setOwner(String owner) { m_owner = owner; }
  public void setDomain(String domain) { m_domain = domain; }
  public void setConnection(String connection) { m_connection = connection; }

  public int getId() { return m_id; }
  public String getName() { return m_name; }
  public String getOwner() { return m_owner; }
  public String getDomain() { return m_domain; }
  public String getConnection() { return m_connection; }
}
