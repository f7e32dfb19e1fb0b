package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;

final class DTSLicenseQueryImpl extends DTSLicenseQuery
{
  private ServerConnection srvr;
  static Class dtdClass;
   

  /**
   * Protected constructor.  DTSLicenseQuery instances are created by
   * the static factory method in DTSLicenseQuery (this class
   * is final).
   */
  protected DTSLicenseQueryImpl(ServerConnection sc)
    throws DTSException
  {
    srvr = sc;

    // The DTD class is looked up once and cached in the static field. Later constructors reuse the
    // cached class.
    setDtdFile(dtdClass != null ? dtdClass
               : (dtdClass = classForName("com.eltelor.dts.dtd.DTD")),
               "result.dtd");
  }
  /**
   * Protected constructor that passes an extra flag on to setDtdFile.
   */
  protected DTSLicenseQueryImpl(ServerConnection sc, boolean isCompressed)
    throws DTSException
  {
    srvr = sc;

    // Same lookup as the other constructor; the compression flag is passed on to setDtdFile.
    setDtdFile(dtdClass != null? dtdClass: (dtdClass = classForName("com.eltelor.dts.dtd.DTD")),
              "result.dtd", isCompressed);
  }

  protected ServerConnection getServerConnection()
  {
    return srvr;
  }

  static Class classForName(String className)
  {
	try{
		return Class.forName(className);
	}catch(ClassNotFoundException ne){
		// A missing DTD class becomes NoClassDefFoundError. It is an Error, so DTSException
		// handlers do not catch it.
		throw new NoClassDefFoundError(ne.getMessage());
	}
  }
  
}
