package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;

import java.util.ArrayList;

/**
 * Tutorial step that lets the user choose one of the server's writable namespaces, the ones a
 * later chapter may change.
 */
public class Chapter8 {
  private NamespaceQuery nameQry;

  public Chapter8(ServerConnection srvrConn) {
    nameQry = NamespaceQuery.createInstance(srvrConn);
  }

  /**
   * Lists the writable namespaces and returns the one chosen; throws DTSException when the
   * server has none.
   */
  public Namespace promptForWritableNamespace() throws DTSException {
    Namespace[] all = nameQry.getNamespaces();
    ArrayList writable = new ArrayList();
    for (int i = 0; i < all.length; i++) {
      if (all[i].isWritable()) writable.add(all[i]);
    }
    if (writable.size() == 0) {
      throw new DTSException("No writable namespace found.");
    }
    Namespace[] nmspcs = (Namespace[]) writable.toArray(new Namespace[writable.size()]);
    return nmspcs[PromptUtil.promptForArrayItem("\nSelect writable Namespace...", nmspcs)];
  }
}
