package com.eltelor.dts.dtd.common;

/**
 * Anchor of the DTDs shared by requests and results (common.dtd ...), which ship as resources
 * beside it.
 */
public class DTD
{
}
