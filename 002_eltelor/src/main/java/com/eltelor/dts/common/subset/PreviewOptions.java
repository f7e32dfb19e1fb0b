package com.eltelor.dts.common.subset;

/**
 *  PreviewOptions is used to specify preview options for subset retrieval methods
 *  
 */
public class PreviewOptions {
    
    /**
     * The list of added concepts between two versions 
     */
    public static final int DIFF_ADDITIONS = 1;
    
    /**
     * The list of deleted concepts between two versions
     */
    public static final int DIFF_DELETIONS = 2;
    
    /**
     * The list of all concepts for the current version
     */
    public static final int FULL = 3;
    
    /**
     * These two must stay declared above the PREVIEW_* presets. Static fields initialize in text
     * order, so if they were moved below, DEFAULT_PREVIEW_LIMIT would still be 0 when the presets
     * are built.
     */
    private static int DEFAULT_PREVIEW_TYPE = FULL;
    private static int DEFAULT_PREVIEW_LIMIT = 1000;
    
    /**
     * Preview the full list of concepts in the Subset
     */
    public static final PreviewOptions PREVIEW_FULL = 
                new PreviewOptions(FULL, DEFAULT_PREVIEW_LIMIT);
    
    /**
     * Preview the difference between two versions of additions 
     */
    public static final PreviewOptions PREVIEW_DIFF_ADDITIONS = 
                new PreviewOptions(DIFF_ADDITIONS, DEFAULT_PREVIEW_LIMIT);
    
    /**
     * Preview the difference between two versions of deletions 
     */
    public static final PreviewOptions PREVIEW_DIFF_DELETIONS = 
                new PreviewOptions(DIFF_DELETIONS, DEFAULT_PREVIEW_LIMIT);

    
    private int previewType = -1;
    private int limit = 0;
    private int subsetId = -1;
    private String subsetExpression = "";

    /**
     * Default constructor, uses default limit and preview type constants
     */
    public PreviewOptions(){
       // subsetId stays -1 and subsetExpression stays empty until they are set.
       previewType = DEFAULT_PREVIEW_TYPE;
       limit = DEFAULT_PREVIEW_LIMIT;
    }
    
    /**
     * Used only for the shared PREVIEW_* presets. They are mutable, so a setter called on one
     * changes it for every other user.
     */
    private PreviewOptions (int previewType, int limit){
       setPreviewType(previewType);
       setLimit(limit);
    }

    
    /** 
     * Set the list of concepts to preview.
     * 
     * @param int previewType
     */
    public void setPreviewType(int previewType){
        // Any int is stored. Nothing checks it against DIFF_ADDITIONS, DIFF_DELETIONS or FULL.
        this.previewType = previewType;
    }
    
    /**
     * @return int previewType
     */
    public int getPreviewType(){
        return this.previewType;
    }

    
    /**
     * Set the limit on how many concepts to preview
     * 
     * 
     * @param int limit
     */
    public void setLimit(int limit){
        // There is no range check, so zero or negative values are stored as given.
        this.limit = limit;
    }
    
    /**
     * @return int limit
     */
    public int getLimit(){
        return  limit;
    }

    
    /**
     * Set the subset identifier when doing an 'add' command
     * 
     * 
     * @param int subsetId
     */
    public void setSubsetId(int subsetId){
        this.subsetId = subsetId;
    }
    
    /**
     * Subset identifier when doing an 'add' command
     * 
     * @return int subsetId
     */
    public int getSubsetId(){
        return this.subsetId;
    }

    
    /**
     * Sets the subset filter expression when doing an 'add' command.
     * When this parameter is set, the match against the exiting database is
     * ignored and the concepts that matches this expression is returned.
     * The format for this filter expression is identical to the one used
     * to specify rules for creating subsets using the Subsetter tool.
     * 
     * 
     * @param string subsetExpression
     */
    public void setSubsetExpression(String subsetExpression){
        this.subsetExpression = subsetExpression;
    }
    
    /**
     * Subset filter expr when doing an 'add' command
     * 
     * @return String subsetExpression
     */
    public String getSubsetExpression(){
        return this.subsetExpression;
    }

}
