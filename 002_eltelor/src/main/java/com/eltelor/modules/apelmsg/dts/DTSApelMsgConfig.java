/*
 * Declares "DTS" as the only supported message type and maps it to two XML paths; any other type
 * gets null from both path lookups.
 */
package com.eltelor.modules.apelmsg.dts;

import com.eltelor.beans.apelmsg.ApelMsgConfig;

public class DTSApelMsgConfig implements ApelMsgConfig {
    public String[] getSupportedMsgTypes() {
        return new String[] {"DTS"};
    }
    public String getResourcePath(String msgType) {
        String retVal = null;
        if (msgType.equals("DTS")) retVal ="/com/eltelor/modules/apelmsg/dts/dtsmessage.xml";
        return retVal;
    }
    /**
     * A null msgType throws NullPointerException here and in getResourcePath, since equals is
     * called on it.
     */
    public String getExternalResourcePath(String msgType) {
        String retVal = null;
        if (msgType.equals("DTS")) retVal ="/dts/dtsmessage.xml";
        return retVal;
    }
}
