<?xml version="1.0" encoding="UTF-8"?>
<!-- The texts of the dashboard pages in English (xslt.myinfoview.locale.name = en). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:variable name="txt.modified">The dashboard has changes that are not saved.</xsl:variable>
  <xsl:variable name="txt.save">Save</xsl:variable>
  <xsl:variable name="txt.saveas">Save as</xsl:variable>
  <xsl:variable name="txt.savemydashboard">Save My Dashboard</xsl:variable>
  <xsl:variable name="txt.restore">Show all parts</xsl:variable>
  <xsl:variable name="txt.layout">Layout: </xsl:variable>
  <xsl:variable name="txt.wider">Wider</xsl:variable>
  <xsl:variable name="txt.narrower">Narrower</xsl:variable>
  <xsl:variable name="txt.taller">Taller</xsl:variable>
  <xsl:variable name="txt.shorter">Shorter</xsl:variable>
  <xsl:variable name="txt.properties">Properties</xsl:variable>
  <xsl:variable name="txt.delete">Delete</xsl:variable>
  <xsl:variable name="txt.splitvertical">Split into columns</xsl:variable>
  <xsl:variable name="txt.splithorizontal">Split into rows</xsl:variable>
  <xsl:variable name="txt.maximise">Maximise</xsl:variable>
  <xsl:variable name="txt.propertiestitle">Part properties</xsl:variable>
  <xsl:variable name="txt.back">Back to the dashboard</xsl:variable>
  <xsl:variable name="txt.url">Web page:</xsl:variable>
  <xsl:variable name="txt.title">Title:</xsl:variable>
  <xsl:variable name="txt.content">Or an object:</xsl:variable>
  <xsl:variable name="txt.apply">OK</xsl:variable>
</xsl:stylesheet>
