package com.eltelor.dts.common;

import com.eltelor.common.util.GidGenerator;

/**
 * Instance Identifier Generator. An IID joins a namespace id with a
 * sequence value the same way a GID does: the namespace id in the high
 * bits, the value in the low 31 bits.
 */
public class IIDGenerator {

    /**
     * @param namespaceId the namespace of the instance
     * @param value the next value of the sequence
     * @return the instance id
     */
    public static long getIID(int namespaceId, long value) {
        return ((long) namespaceId << 31) + value;
    }

    /**
     * @param iid an instance id
     * @return the namespace id held in the iid
     */
    public static int getNamespaceIdFromGid(long iid) {
        return GidGenerator.getNamespaceIdFromGid(iid);
    }
}
