/*
 * SAX callbacks that turn the link and local-property import XML into string arrays and hand them
 * to OntylogTermEditorImpDB. Character data builds up in input_buffer and is taken and reset at
 * every end tag. Start tags clear the matching form array and set the pp and lpc mode flags. End
 * tags store text into form slots or trigger a store call. The terminology element sets the
 * reference mode on the DB class and the if-exists action on OntylogTermEditorBuildDB. Every
 * callback adds a length to a running count that advances the session's progress stage.
 */
package com.eltelor.dts.importer;

import com.eltelor.apelonserver.client.BasicSaxHandler;
import com.eltelor.common.SessionMgr;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.dtd.DTD;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * Sax handler for the OntylogTermEditor link and local property import file.
 */
public class OntylogTermEditorImpSaxHandler extends BasicSaxHandler{
  /**
   * general variables
   */
  private OntylogTermEditorImpDB db        = null;
  /**
   * Text collected for the element that just ended; read by endElement.
   */
  private String current_str         = null;
  private String file_name          = null; 
  private String dtd                 = null;
  private SessionMgr sess_mgr        = null;
  
  /**
   * Progress state: fNextChunk is the next percent threshold and fNextStage the stage reported
   * when that threshold is passed.
   */
  private long   fFileLength         = 0;
  private long   fCurrentLength      = 0;
  private long   fNextChunk          = 10;
  private int    fNextStage          = 15;

  /**
   * Indices into the definition form array
   */ 
  private final int NAME             = 0;
  private final int CODE             = 1;
  private final int ID               = 2;
  private final int NAMESPACE        = 3;
  private final int RANGE            = 4;
  private final int CONTAINSINDEX    = 5;
  
  private boolean pp                 = false;
  private boolean lpc                = false;

  /**
   * form is reused for both linkDef and localPropertyDef; loc_prop_form has three slots but only 0
   * (name) and 1 (value) are filled.
   */
  private String[] form              = new String[6]; // for the localPropertyDef or linkDef form
  private String[] link_form         = new String[3]; // for link forms (linkConcept)  
  private String[] loc_prop_form     = new String[3]; // for localPropertyConcept form                            

  // for building the input's character elements
  StringBuffer input_buffer = new StringBuffer(128);

  /**
   * If the DTD cannot be loaded the error is logged, dtd stays null, and that null is later passed
   * to parseFile.
   */
  public OntylogTermEditorImpSaxHandler(String file_name, OntylogTermEditorImpDB db, SessionMgr sess_mgr){
    try{
    dtd = XML.getDTD(DTD.class, "apelonlinklocprop.dtd");
    }catch (IOException e){
      Categories.dataXml().error(new StringBuffer().append("Can't load dtd ").append(e.getMessage()).toString(), e);
    }
    this.sess_mgr                  = sess_mgr;
    this.db                        = db;
    this.file_name                 = file_name;
    
    // File.length() gives 0 for a missing file; then the percentage in checkLengthForStage is
    // infinite, and the stage advances on every callback.
    fFileLength                    = (new File(this.file_name)).length();

    Categories.dataXml().info(new StringBuffer().append("File length is ").append(fFileLength).toString());
  }

  public void importTerminology() throws org.xml.sax.SAXException, IOException{
    this.parseFile(file_name, dtd);
  }

  /**
   * SAX may split one text node over several calls, so the pieces are appended and joined, not
   * overwritten.
   */
  public void characters(char ch[], int start, int length)throws SAXException{
    checkLengthForStage(length);
    
    current_str = new String(ch, start, length);
    
    input_buffer.append(current_str);
  }

  public void startDocument() throws SAXException{
  }
  
  public void reset() throws SAXException{
  }

  public void endDocument() throws SAXException{
  }

  /**
   * Counts the tag name plus 2 for the angle brackets; attributes are not counted, so progress is
   * approximate.
   */
  public void startElement(String element_name, AttributeList atts) throws SAXException{
    String refBy;
    String ifExistsAction;

    checkLengthForStage(element_name.length() + 2);

    if (element_name.equals("terminology")){
       refBy = atts.getValue("ref_by");
       ifExistsAction = atts.getValue("if_exists_action");
       // A ref_by or if_exists_action value outside the listed ones leaves the current setting
       // unchanged; a missing attribute gives null and equals then throws.
       if (refBy.equals("name"))
          db.termsReferencedBy(OntylogTermEditorImpDB.REF_BY_NAME);
       else if (refBy.equals("id"))
          db.termsReferencedBy(OntylogTermEditorImpDB.REF_BY_ID);
       else if (refBy.equals("code"))
          db.termsReferencedBy(OntylogTermEditorImpDB.REF_BY_CODE);
       if (ifExistsAction.equals("replace"))
          OntylogTermEditorBuildDB.termsIfExists(OntylogTermEditorBuildDB.IF_EXISTS_ACTION_REPLACE);
       else if (ifExistsAction.equals("ignore"))
          OntylogTermEditorBuildDB.termsIfExists(OntylogTermEditorBuildDB.IF_EXISTS_ACTION_IGNORE);
       else if (ifExistsAction.equals("error"))
          OntylogTermEditorBuildDB.termsIfExists(OntylogTermEditorBuildDB.IF_EXISTS_ACTION_ERROR);
    }

   // element_name used to determine "parsing mode", (pp = parsing_properties; lpc - local_prop_concept)
   // for names, values, namespace, etc

       if (element_name.equals("linkDef")){
          // linkDef leaves CONTAINSINDEX null, while localPropertyDef presets "F", which changes
          // to "T" only when a containsIndex element ends.
          for (int i = 0; i < 6; i++)
             form[i] = null;
       }
       else if (element_name.equals("localPropertyDef")){
          for (int i = 0; i < 6; i++)
             form[i] = null;
          form[CONTAINSINDEX] = "F";
       }

       else if (element_name.equals("linkConcept")){
          for (int i = 0; i < 3; i++)
             link_form[i] = null;
       }
       else if (element_name.equals("localPropertyConcept")){
          // lpc stays true until </localPropertyConcept>, so name and namespace end tags inside it
          // are routed to the concept fields.
          lpc = true;
       }
       else if (element_name.equals("localProperty")){
          pp = true;
         // Only the name and value slots are cleared; slot 2 is never used.
         for (int i = 0; i < 2; i++)
           loc_prop_form[i] = null;
       }
       else if (element_name.equals("localProperties")){
          pp = true;
       }
  }

  public void endElement(String element_name) throws SAXException{

       checkLengthForStage(element_name.length() + 2);

       // The buffer holds everything since the previous end tag, including whitespace between
       // elements, and every end tag empties it.
       current_str = input_buffer.toString();
       input_buffer = new StringBuffer(128); //set back for next time through

    try{
       if (element_name.equals("name")){
          // A name goes to loc_prop_form only inside both localProperties/localProperty and
          // localPropertyConcept; anywhere else it fills the definition form.
          if (pp && lpc) 
            loc_prop_form[NAME]  = current_str;
          else
            form[NAME] = current_str;
       }
       else if (element_name.equals("concept"))
          db.setCurrentConcept(current_str);
       else if (element_name.equals("value"))
          loc_prop_form[1]  = current_str;
       else if (element_name.equals("code"))
          form[CODE] = current_str;
       else if (element_name.equals("id"))
          form[ID] = current_str;
       else if (element_name.equals("namespace")){
          // Inside localPropertyConcept the namespace becomes the DB's current namespace for the
          // following property rows; otherwise it belongs to the definition being built.
          if (lpc)
             db.setCurrentNamespace(current_str);
          else
             form[NAMESPACE] = current_str; // namespace from localPropertyDef
       }
       else if (element_name.equals("sourceconcept")){
          link_form[0] = current_str; 
       }
       else if (element_name.equals("link")){
          link_form[1] = current_str; 
       }
       else if (element_name.equals("targetconcept"))
          link_form[2]  = current_str;
       else if (element_name.equals("localPropertyDef"))
          db.storeLocalPropertyDef(form); 
       else if (element_name.equals("linkDef"))
          db.storeLinkDef(form); 
       else if (element_name.equals("range")){
          form[RANGE]  = current_str; 
       }
       else if (element_name.equals("containsIndex")){
          form[CONTAINSINDEX]  = "T"; 
       }
       else if (element_name.equals("localProperty"))
          db.storeLocalPropCon(loc_prop_form); 
       else if (element_name.equals("localProperties"))
          pp = false;
       else if (element_name.equals("linkConcept"))
          db.storeLinkCon(link_form); 
       else if (element_name.equals("localPropertyConcept"))
          lpc = false;
    }catch(SQLException e){
      // A failed insert is logged and stops the parse.
      Categories.dataDb().error("Caught SQLException", e);
      // Wrapping in SAXException lets the failure leave the parser and reach performImport.
      throw new SAXException(e);
    }    
 }

  /* work out percentage completion */
  protected void checkLengthForStage(int len){
    // Example: with a 1000-byte file, once 101 is counted the ratio is 10.1% > 10, so stage 15 is
    // set and the next threshold is 20% with stage 20; at most one step is taken per call, and the
    // last step, at over 90%, reports 55.
    fCurrentLength += len;
    if ((fCurrentLength * 1.00 / (fFileLength * 1.00) * 100) > fNextChunk){
      sess_mgr.setCurStage(fNextStage);
      fNextChunk += 10;
      fNextStage += 5;
    }
  }
}
