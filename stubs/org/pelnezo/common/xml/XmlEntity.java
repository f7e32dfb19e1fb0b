package org.pelnezo.common.xml;

/**
 * Stand-in for the XML entity base type of another product that no registry serves: the type that
 * 005_eltelor's response cache region holds.
 */
public class XmlEntity {
}
