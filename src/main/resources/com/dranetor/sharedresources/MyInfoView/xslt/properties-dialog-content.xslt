<?xml version="1.0" encoding="UTF-8"?>
<!-- The form of the part properties page: the part's web page and title, then (in place of the
     dashboardPropertiesDialogTreeViewControl element) the tree of objects to show instead. On OK,
     putPartProperties (utils.js) posts them to the dashboard page as a put_properties call. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/content">
    <form method="post" action="view.do" onsubmit="return putPartProperties(this, '{@id}')">
      <input type="hidden" name="project" value="{@project}"/>
      <input type="hidden" name="requestmethod" value="post"/>
      <input type="hidden" name="call" value=""/>
      <p><xsl:value-of select="$txt.title"/> <input type="text" name="title" value="{header/@title}"/></p>
      <p><xsl:value-of select="$txt.url"/> <input type="text" name="url" size="60">
        <xsl:if test="not(@objid)"><xsl:attribute name="value"><xsl:value-of select="@src"/></xsl:attribute></xsl:if>
      </input></p>
      <p><xsl:value-of select="$txt.content"/></p>
      <dashboardPropertiesDialogTreeViewControl/>
      <button type="submit"><xsl:value-of select="$txt.apply"/></button>
    </form>
  </xsl:template>
</xsl:stylesheet>
