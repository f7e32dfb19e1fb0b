package com.eltelor.dts.db.modules;

import com.eltelor.dts.util.DTSUtil;

/**
 * Provides factory for extensions of WFPlugin interface.
 *
 * <p>Implementation determined by property values:
 *     <p>server.db.plugin.term
 *     <p>server.db.plugin.concept
 *
 */
public class WFPluginFactory {
    /**
     *the method is for getting instances of extensions of this interface
     *depends on what kind of handler type is passed in
     */
    public static WFPlugin getInstance(char handlerType)
    {
        WFPlugin handler = null;
        try
        {
            String className;
            // 'C' selects the concept plugin; any other character falls back to the term plugin.
            if (handlerType == 'C')
            {
               className = DTSUtil.getDtsServerConfig().getProperty("server.db.plugin.concept","com.eltelor.modules.dts.db.dtswf.WFPluginConceptImpl");
            }
            else
            {
              className = DTSUtil.getDtsServerConfig().getProperty(
                  "server.db.plugin.term", "com.eltelor.modules.dts.db.dtswf.WFPluginTermImpl");
            }
            handler = getInstance(className);
        }
        catch (ClassNotFoundException cnfe) { handler = new WFPluginNullImpl();}
        catch (Exception e) { e.printStackTrace(); }
        catch (Throwable t) { t.printStackTrace(); }

        // A missing class yields WFPluginNullImpl, but any other failure leaves handler null, so
        // callers must check for null.
        return handler;
    }


    private static WFPlugin getInstance(String className)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        Object wfHandler = null;
        Class extClass = Class.forName(className);
        // newInstance needs an accessible no-argument constructor.
        wfHandler = extClass.newInstance();
        // A class that loads but does not implement WFPlugin yields null rather than an exception.
        if (!(wfHandler instanceof WFPlugin)) {
            wfHandler = null;
        }
        return(WFPlugin)wfHandler;
    }
}
