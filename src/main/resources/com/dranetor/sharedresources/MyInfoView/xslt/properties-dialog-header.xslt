<?xml version="1.0" encoding="UTF-8"?>
<!-- The head of the part properties page: its title and the way back to the dashboard. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/content">
    <h1><xsl:value-of select="$txt.propertiestitle"/></h1>
    <p><a id="back" href="{@url_main}?project={@project}"><xsl:value-of select="$txt.back"/></a></p>
  </xsl:template>
</xsl:stylesheet>
