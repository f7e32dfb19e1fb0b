package com.eltelor.dts.client;

import com.eltelor.common.client.ServerConnection;

/**
 * @exclude     
 * implementation of TranslateServer. (Not part of public API.)
 * 
 */
class TranslateServerImpl extends TranslateServer {

  /*************************************************************************/
  /********** Data
  /*************************************************************************/

  private ServerConnection srvr;

  /*************************************************************************/
  /********** Constructors
  /*************************************************************************/

  /**
  * Create a TranslateServer with dtd file.
  * @param  sc the server connection.
  */
  protected TranslateServerImpl(
    ServerConnection sc) throws DTSException {
    srvr = sc;
    // dtdClass is loaded on the first construction and shared by all later instances.
    setDtdFile(dtdClass != null ? dtdClass
      : (dtdClass = classForName("com.eltelor.dts.dtd.DTD")),
      "result.dtd");
  }

  /**
  * Create a TranslateServer with DOCTYPE validation.
  * @param  sc the server connection.
  */
  protected TranslateServerImpl(
    ServerConnection sc, boolean validateDOCTYPE) throws DTSException {
    srvr = sc;
    setDtdFile(dtdClass != null ? dtdClass
      : (dtdClass = classForName("com.eltelor.dts.dtd.DTD")),
      "result.dtd", validateDOCTYPE);
  }

  /**
   * Loads a class by name
   */
  static Class dtdClass;
  static Class classForName(String cname) {
    try {
      return Class.forName(cname);
    } catch (java.lang.ClassNotFoundException ex) {
      // Rethrown as an Error, so the constructors need not declare the checked exception. A
      // missing DTD class makes construction fail.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /*************************************************************************/
  /********** Methods
  /*************************************************************************/

  /**
   * Return server connection
   */
  protected ServerConnection getServerConnection() {
    return srvr;
  }

}
