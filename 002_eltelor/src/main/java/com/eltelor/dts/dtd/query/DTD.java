package com.eltelor.dts.dtd.query;

/**
 * Anchor of the request DTDs (ping.dtd, license.dtd ...), which ship as resources beside it.
 */
public class DTD
{
}
