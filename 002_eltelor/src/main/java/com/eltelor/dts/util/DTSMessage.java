package com.eltelor.dts.util;

import java.io.Serializable;

/**
 * A message that XStreamHandler writes as and reads from the msg element.
 * Callers use it only through XStreamHandler, so it holds no members of its own yet.
 */
public class DTSMessage implements Serializable
{
}
