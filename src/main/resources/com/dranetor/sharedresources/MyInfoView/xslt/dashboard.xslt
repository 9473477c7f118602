<?xml version="1.0" encoding="UTF-8"?>
<!-- A dashboard page: its layout as nested tables, each part in a frame with its header and
     footer. While it is edited (can-save or can-saveas), each part offers its editing calls and
     the page its layouts and saves; every call is a form posted back to the page (url_main). The
     texts are in locstext-<language>.xslt, which MyInfoView includes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:variable name="d" select="/dashboard"/>
  <xsl:variable name="editing" select="$d/@can-save or $d/@can-saveas"/>

  <xsl:template match="/dashboard">
    <html>
      <head>
        <title><xsl:value-of select="@encoded_dashboard_name"/></title>
        <script type="text/javascript" src="{@url_utilsjs}"></script>
      </head>
      <body>
        <h1 id="dashboard-name"><xsl:value-of select="@encoded_dashboard_name"/></h1>
        <xsl:if test="@dashboard-modified"><p id="modified"><xsl:value-of select="$txt.modified"/></p></xsl:if>
        <p id="toolbar">
          <xsl:if test="@encoded_switch_mode_text">
            <xsl:call-template name="call">
              <xsl:with-param name="method">editMode</xsl:with-param>
              <xsl:with-param name="label" select="@encoded_switch_mode_text"/>
            </xsl:call-template>
          </xsl:if>
          <xsl:if test="@can-save">
            <xsl:call-template name="call">
              <xsl:with-param name="method">saveDash</xsl:with-param>
              <xsl:with-param name="label" select="$txt.save"/>
            </xsl:call-template>
          </xsl:if>
          <xsl:if test="@can-saveas">
            <a id="saveas" href="{@url_saveas}?project={@project}"><xsl:value-of select="$txt.saveas"/></a>
          </xsl:if>
          <xsl:if test="@url_savemydashboard and @can-save">
            <a id="savemydashboard" href="{@url_savemydashboard}?project={@project}"><xsl:value-of select="$txt.savemydashboard"/></a>
          </xsl:if>
          <xsl:if test="@part_maximised">
            <xsl:call-template name="call">
              <xsl:with-param name="method">restorePart</xsl:with-param>
              <xsl:with-param name="label" select="$txt.restore"/>
            </xsl:call-template>
          </xsl:if>
        </p>
        <xsl:if test="$editing">
          <form method="post" action="{@url_main}" id="layouts">
            <xsl:call-template name="fields"/>
            <xsl:value-of select="$txt.layout"/>
            <xsl:for-each select="templates/template">
              <button type="submit" name="call"
                      value="&lt;request&gt;&lt;methodCall&gt;&lt;method&gt;set_layout&lt;/method&gt;&lt;params&gt;&lt;param&gt;&lt;int&gt;{@id}&lt;/int&gt;&lt;/param&gt;&lt;/params&gt;&lt;/methodCall&gt;&lt;/request&gt;">
                <xsl:value-of select="@caption"/>
              </button>
            </xsl:for-each>
          </form>
        </xsl:if>
        <xsl:apply-templates select="pane | panes"/>
      </body>
    </html>
  </xsl:template>

  <!-- panes split vertically are columns, split horizontally rows; sizes are percentages -->
  <xsl:template match="panes">
    <table id="{@id}" width="100%" height="100%" border="1">
      <xsl:choose>
        <xsl:when test="@split = 'vertical'">
          <tr>
            <xsl:for-each select="pane | panes">
              <td width="{@width}%" valign="top"><xsl:apply-templates select="."/></td>
            </xsl:for-each>
          </tr>
        </xsl:when>
        <xsl:otherwise>
          <xsl:for-each select="pane | panes">
            <tr height="{@height}%"><td valign="top"><xsl:apply-templates select="."/></td></tr>
          </xsl:for-each>
        </xsl:otherwise>
      </xsl:choose>
    </table>
  </xsl:template>

  <xsl:template match="pane">
    <div id="{@id}" class="pane" title="{@width} x {@height}">
      <xsl:apply-templates select="content"/>
      <xsl:if test="$editing">
        <p class="pane-calls">
          <xsl:call-template name="resize"><xsl:with-param name="size" select="@width + 10"/><xsl:with-param name="direction">vert</xsl:with-param><xsl:with-param name="label" select="$txt.wider"/></xsl:call-template>
          <xsl:call-template name="resize"><xsl:with-param name="size" select="@width - 10"/><xsl:with-param name="direction">vert</xsl:with-param><xsl:with-param name="label" select="$txt.narrower"/></xsl:call-template>
          <xsl:call-template name="resize"><xsl:with-param name="size" select="@height + 10"/><xsl:with-param name="direction">horz</xsl:with-param><xsl:with-param name="label" select="$txt.taller"/></xsl:call-template>
          <xsl:call-template name="resize"><xsl:with-param name="size" select="@height - 10"/><xsl:with-param name="direction">horz</xsl:with-param><xsl:with-param name="label" select="$txt.shorter"/></xsl:call-template>
        </p>
      </xsl:if>
    </div>
  </xsl:template>

  <!-- a part: its header and footer, its page (src) in a frame, and its editing calls -->
  <xsl:template match="content">
    <div id="{@id}" class="part">
      <xsl:if test="header and not(display/@showheader = 'false')">
        <h2><xsl:call-template name="link"><xsl:with-param name="e" select="header"/></xsl:call-template></h2>
      </xsl:if>
      <xsl:if test="@src != ''">
        <iframe name="jsi{@id}" src="{@src}" width="100%" height="300"></iframe>
      </xsl:if>
      <xsl:if test="footer and not(display/@showfooter = 'false')">
        <p><xsl:call-template name="link"><xsl:with-param name="e" select="footer"/></xsl:call-template></p>
      </xsl:if>
      <p class="part-calls">
        <xsl:if test="$editing">
          <a href="{$d/@url_properties}?project={$d/@project}&amp;width={$d/@screen_width}&amp;height={$d/@screen_height}&amp;call=%3Crequest%3E%3CmethodCall%3E%3Cmethod%3Eget_properties%3C%2Fmethod%3E%3Cparams%3E%3Cparam%3E%3Cstring%3E{@id}%3C%2Fstring%3E%3C%2Fparam%3E%3C%2Fparams%3E%3C%2FmethodCall%3E%3C%2Frequest%3E"><xsl:value-of select="$txt.properties"/></a>
          <xsl:call-template name="call">
            <xsl:with-param name="method">deletePart</xsl:with-param>
            <xsl:with-param name="params">&lt;param&gt;&lt;string&gt;<xsl:value-of select="@id"/>&lt;/string&gt;&lt;/param&gt;</xsl:with-param>
            <xsl:with-param name="label" select="$txt.delete"/>
          </xsl:call-template>
          <xsl:call-template name="call">
            <xsl:with-param name="method">splitPane</xsl:with-param>
            <xsl:with-param name="params">&lt;param&gt;&lt;string&gt;<xsl:value-of select="../@id"/>&lt;/string&gt;&lt;/param&gt;&lt;param&gt;&lt;string&gt;vertical&lt;/string&gt;&lt;/param&gt;</xsl:with-param>
            <xsl:with-param name="label" select="$txt.splitvertical"/>
          </xsl:call-template>
          <xsl:call-template name="call">
            <xsl:with-param name="method">splitPane</xsl:with-param>
            <xsl:with-param name="params">&lt;param&gt;&lt;string&gt;<xsl:value-of select="../@id"/>&lt;/string&gt;&lt;/param&gt;&lt;param&gt;&lt;string&gt;horizontal&lt;/string&gt;&lt;/param&gt;</xsl:with-param>
            <xsl:with-param name="label" select="$txt.splithorizontal"/>
          </xsl:call-template>
        </xsl:if>
        <xsl:if test="not($d/@part_maximised)">
          <xsl:call-template name="call">
            <xsl:with-param name="method">maximisePart</xsl:with-param>
            <xsl:with-param name="params">&lt;param&gt;&lt;string&gt;<xsl:value-of select="@id"/>&lt;/string&gt;&lt;/param&gt;</xsl:with-param>
            <xsl:with-param name="label" select="$txt.maximise"/>
          </xsl:call-template>
        </xsl:if>
      </p>
    </div>
  </xsl:template>

  <!-- resizes the pane (the context node) to size along the direction (vert: its width) -->
  <xsl:template name="resize">
    <xsl:param name="size"/>
    <xsl:param name="direction"/>
    <xsl:param name="label"/>
    <xsl:call-template name="call">
      <xsl:with-param name="method">resize_pane</xsl:with-param>
      <xsl:with-param name="params">&lt;param&gt;&lt;string&gt;<xsl:value-of select="@id"/>&lt;/string&gt;&lt;/param&gt;&lt;param&gt;&lt;int&gt;<xsl:value-of select="$size"/>&lt;/int&gt;&lt;/param&gt;&lt;param&gt;&lt;string&gt;<xsl:value-of select="$direction"/>&lt;/string&gt;&lt;/param&gt;</xsl:with-param>
      <xsl:with-param name="label" select="$label"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template name="link">
    <xsl:param name="e"/>
    <xsl:choose>
      <xsl:when test="$e/@url"><a href="{$e/@url}" target="_blank"><xsl:value-of select="$e/@title"/></a></xsl:when>
      <xsl:otherwise><xsl:value-of select="$e/@title"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- the fields every call posts: the workspace (project), the screen size and the call mode -->
  <xsl:template name="fields">
    <input type="hidden" name="project" value="{$d/@project}"/>
    <input type="hidden" name="width" value="{$d/@screen_width}"/>
    <input type="hidden" name="height" value="{$d/@screen_height}"/>
    <input type="hidden" name="requestmethod" value="post"/>
  </xsl:template>

  <!-- one call as a form: <request><methodCall><method/><params/></methodCall></request> -->
  <xsl:template name="call">
    <xsl:param name="method"/>
    <xsl:param name="params"/>
    <xsl:param name="label"/>
    <form method="post" action="{$d/@url_main}">
      <xsl:call-template name="fields"/>
      <input type="hidden" name="call"
             value="&lt;request&gt;&lt;methodCall&gt;&lt;method&gt;{$method}&lt;/method&gt;&lt;params&gt;{$params}&lt;/params&gt;&lt;/methodCall&gt;&lt;/request&gt;"/>
      <button type="submit"><xsl:value-of select="$label"/></button>
    </form>
  </xsl:template>
</xsl:stylesheet>
