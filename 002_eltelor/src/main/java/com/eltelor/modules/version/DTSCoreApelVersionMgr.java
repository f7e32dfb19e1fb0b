package com.eltelor.modules.version;

import com.eltelor.beans.apelversion.AbstractApelVersionMgr;

/**
 * DTSCoreApelVersionMgr is an implementation of the ApelVersionMgr responsible for loading version information about dtscore.
 */
public class DTSCoreApelVersionMgr extends AbstractApelVersionMgr {

    /**
     * Load versions by introspecting resources.
     */
    protected void loadVersions() {
        // All three keys read the same com/eltelor/dtscore path, differing only in attribute name
        // and the literal passed with it.
        this.loadVersion("dtscore.release", "com/eltelor/dtscore", "Specification-Version", "3.4");
        this.loadVersion("dtscore.version", "com/eltelor/dtscore", "Implementation-Version", "3.4.0.93");
        this.loadVersion("dtscore.schema.version", "com/eltelor/dtscore", "Schema-Version", "3.4");

    }

}
