package com.eltelor.dts.dtd.result;

/**
 * Anchor of the result DTDs (commonresult.dtd ...), which ship as resources beside it.
 */
public class DTD
{
}
