package com.eltelor.dts.db.admin;

/**
 * ConfigConstants defines names constant to be used in the XML configurations
 * files used by DTS for subscription import.
 */
public final class ConfigConstants {


    /**
     * ConfigFileReader.main compares this key's value with the content constants below, ignoring
     * case.
     */
    public final static String CONTENT_TYPE = "contentType";//Type of content.

    public final static String FULL_CONTENT = "full";//Full import of content. Content replaces existing data.

    public final static String DIFF_CONTENT = "diff";//Incremental import of content. Content replaces existing data for the defined 'new Version'.

    /**
     * ConfigFileReader.main matches this with the literal "fullmap" rather than the constant; that
     * works only because the comparison ignores case.
     */
    public final static String FULL_MAP_CONTENT = "fullMap";//Full import of mapping content. Content replaces existing data.

    /**
     * Matched in ConfigFileReader.main with the literal "diffmap", ignoring case.
     */
    public final static String DIFF_MAP_CONTENT = "diffMap";//Incremental import of mapping content. Content replaces existing data for the defined 'new Version'.

    public final static String NEW_CONTENT = "newContent";//Migrate current data to a new version and import content. Content replaces existing data for all current version.

    public final static String EXPORT_MODE = "export";//Exports table content in TXT format.

    public final static String PUBLISH_MODE = "publish";//Exports full content to client distribution format.

    //Content Types
    public final static String NEW_DIFF_CONTENT = "new";//Incremental new import of Content. Content replaces existing data for the defined 'new version'. Valid only for diffContent type.

    public final static String DEL_DIFF_CONTENT = "del";//Incremental delete import of Content. Existing data is deleted for 'the version out' (optional) of the defined 'new version'. This operation fails if the namespace version out is not defined for importing namespace. If 'versionOut' property is not defined in the xml configuration, the value defined for 'currentVersionName' is used. Valid only for diffContent type.

    public final static String FULL_MAP = "map";    //Type of mapping content. Optional, default is full content.

    public final static String DEL_MAP = "mapnew";  //Type of mapping content. This property is used only when 'name' not defined.

    public final static String NEW_MAP = "mapdel";  //Type of mapping content. This property is used only when 'name' not defined.

    //STANDARD ATTRIBUTES

    public final static String CURRENT_NAMESPACE_NAME = "currentNamespaceName";//Key for system config property to store the name of the namespace to which the import should be done (if the namespace already exists).
    /**
     * Pairs with CURRENT_NAMESPACE_NAME: one key holds the name, the other the id.
     */
    public final static String CURRENT_NAMESPACE_ID = "currentNamespaceId";    //Key for system config property to store the id of the namespace to which the import should be done (if the namespace already exists).
    public final static String NEW_VERSION_IN = "newVersionIn";                //Valid for namespace content. Key for system config property to store the name for a namespace version to be imported for the defined namespace.
    public final static String VERSION_NUMBER = "versionNumber";               //Key for system config property to store the 'version number' to be set in export mode
    public final static String VERSION_IN = "versionIn";                       //DEPRECATED
    public final static String VERSION_OUT = "versionOut";                     //Valid for diff namespace content. Key for system config property to store the name for a namespace version whose status should be set to OUT, i.e., removed from the NO Version. Optional.
        
    public final static String CURRENT_VERSION_NAME = "currentVersionName";    //Valid for namespace content. Key for system config property to store the name of the current version for the namespace to which the import should be done (if the namespace already exists).
    /**
     * Pairs with CURRENT_VERSION_NAME in the same way as the namespace name and id keys.
     */
    public final static String CURRENT_VERSION_ID = "currentVersionId";        //Valid for namespace content. Key for system config property to store the id of the current version for the namespace to which the import should be done (if the namespace already exists).
    /**
     * The trailing '#' is part of the constant, so this string is a base for other keys rather
     * than a complete key.
     */
    public final static String OTHER_CURRENT_VERSION_NAME = "otherCurrentVersionName#";  //Valid for namespace content. Key for system config property base string for any number of additional current versions for multi-mapped source to which the import should be done (if the namespace(s) already exist(s)).
    public final static String OTHER_CURRENT_VERSION_ID = "otherCurrentVersionId#";      //Valid for namespace content. Key for system config property base string for any number of ids for additional current versions for multi-mapped source to which the import should be done (if the namespace(s) already exist(s)).
    /**
     * Limit of 3 that sits beside the '#'-suffixed OTHER_CURRENT_VERSION_* base strings.
     */
    public final static int MAX_NUM_OF_OTHER_CURRENT_VERSIONS = 3;

        
    public final static String NAMESPACE_TYPE = "namespaceType";               //Valid for namespace content. Key for system config property to store type of namespace (Meme, Link, or Map).

    public final static String IS_NAMESPACE_LOCAL= "isNamespaceLocal";          //Valid for Link namespace content. Key for system config property to store type of namespace(Local or not).
    
    /**
     * Same string "type" as MAP_TYPE, so either constant looks up the same attribute.
     */
    public final static String TYPE_TAG = "type";//Valid for namespace and mapping content. XML attribute name that indicates the type of namespace/map that is being imported.
    public final static String ADD_TAG = "add";                                //Valid for Meme namespace content. Key for system config property to store the tag 'add' when the content import is an addition of children for a XML node.

    public final static String LINKED_NAMESPACE_NAME = "linkNamespaceName";        //Valid for Link namespace content. Key for system config property to store the name of namespace that would be referenced by this namespace.
    public final static String LINKED_NAMESPACE_VERSION_ID = "linkNamespaceVersionId";     //Valid for Link namespace content. Key for system config property to store the id of namespace version that would be referenced by this namespace. 
    public final static String LINKED_NAMESPACE_VERSION_NAME = "linkNamespaceVersionName";  //Valid for Link namespace content. Key for system config property to store the namespace version name that would be referenced by this namespace. 

    /**
     * These also end in '#', like the OTHER_CURRENT_VERSION_* base strings.
     */
    public final static String LOCAL_LINK_NAMESPACE_NAME = "localLinkNamespaceName#";          //Valid for Link namespace content. Key for system config property to store the name of local namespace that would be referenced by this namespace.
    public final static String LOCAL_LINK_CURRENT_VERSION_NAME = "localLinkCurrentVersionName#"; //Valid for Link namespace content. Key for system config property to store the name of namespace version that would be referenced by this namespace.
    public final static String LOCAL_LINK_CURRENT_VERSION_ID = "localLinkCurrentVersionId#";     //Valid for Link namespace content. Key for system config property to store the id of a namespace version that would be referenced by this namespace (if the namespace already exist).
    

    /**
     * Same value as TYPE_TAG, so the two constants cannot be told apart by value.
     */
    public final static String MAP_TYPE = "type";                              //Valid for mapping content. Key for system config property to store the type mapping being imported.

    public final static String SOURCE_NAMESPACE_NAME = "source";               //Valid for mapping content. Key for system config property to store the name of the source namespace for the mapping being imported.
    public final static String TARGET_NAMESPACE_NAME = "target";               //Valid for mapping content. Key for system config property to store the name of the target namespace for the mapping being imported.
    public final static String ASSOCIATION_NAMESPACE_NAME = "association";     //Valid for mapping content. Key for system config property to store the name of the Link namespace being imported. Optional, used only if mapping import needs to refer to a namespace that already exists in the system.

    public final static String CURRENT_VERSION_SOURCE_NAME = "currentVersionSourceName";  //Valid for diff mapping content. Key for system config property to store the name of current version for the source namespace of the map being imported.
    public final static String CURRENT_VERSION_SOURCE_ID = "currentVersionSourceId";      //Valid for diff mapping content. Key for system config property to store the id of the source namespace for the mapping being imported.
    public final static String CURRENT_VERSION_TARGET_NAME = "currentVersionTargetName";  //Valid for diff mapping content. Key for system config property to store the name of current version for the target namespace of the map being imported.
    public final static String CURRENT_VERSION_TARGET_ID = "currentVersionTargetId";      //Valid for diff mapping content. Key for system config property to store the id of the target namespace for the mapping being imported.
    public final static String CURRENT_VERSION_ASSOCIATION_NAME = "currentVersionAssociationName";  //Valid for diff mapping content. Key for system config property to store the name of current version for the Link namespace of the map being imported.
    public final static String CURRENT_VERSION_ASSOCIATION_ID = "currentVersionAssociationId";      //Valid for diff mapping content. Key for system config property to store the id of the Link namespace for the mapping being imported.
    

    /**
     * Upper case "ALL" is the exact value this constant holds.
     */
    public final static String ALL_NAMESPACES_TAG = "ALL";                     //Valid value for data delete operations to specify all namespaces.

    public final static String CDF_TABLE_LIST = "cdfTableList";                //Key for system property to store the list of table to be exported.
    
    public final static String CDF_VERSION_NUMBER = "cdfVersionNumber";        //Valid for namespace content. Key for system config property to store the 'versionNumber' to be set in export mode

    public final static String CDF_VERSION_NAME = "cdfVersionName";            //Valid for namespace content. Key for system config property to store the version name.

    public final static String EXTRACT_DIRECTORY = "extractDirectory";         //Key for system property to store the directory to store the CDF files.

    public final static String EXTRACT_DELIMITER = "extractDelimiter";         //Key for system property to store the text delimiter to be used while generating the CDF files.

    public final static String EXTRACT_FORMAT_CLASS = "extractorFormatClass";  //Key for system property to store the name of the class that implements the IContentImportExporter interface.
    
    public final static String GRAPH_ONLY_IMPORT = "graphOnly";                //Key for system property to make only Transaction Heritage and Relationship Hierarchy tables effect by import or migration.
    
    /**
     * Private constructor, with the class final, so the constants are only reached statically.
     */
    private ConfigConstants() {
    }
}
