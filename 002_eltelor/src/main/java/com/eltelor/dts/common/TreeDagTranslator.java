package com.eltelor.dts.common;

import com.eltelor.graph.dag.Dag;
import com.eltelor.graph.dag.MetaData;
import com.eltelor.graph.dag.Node;
import com.eltelor.graph.dag.NodeExistsException;
import com.eltelor.graph.impl.file.PDag;
import com.eltelor.graph.impl.file.PMetaData;
import com.eltelor.graph.impl.file.PNode;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Used to convert a Jtree's tree into a Pdag so that the Dag can be used
 * to show subsumption or metarelationship information of the tree.
 * 
 */
public class TreeDagTranslator {
    
    /**
     * This shared counter numbers the DAG nodes. Each translation resets it to 1, so nodes get 2,
     * 3, … in depth-first preorder.
     */
    static long count = 1;
    
    /**
     * Takes the tree that a tree node belongs to and turns it into a Dag,
     * starting from the tree's root. The children of the tree's root become
     * children of a "DTS Concepts" Dag root.
     * 
     * @param treeNode a node of the tree to translate
     * @return a Dag that shows the subsumption relationships of the tree.
     */
    public static Dag translateTreeToDag(DefaultMutableTreeNode treeNode) {
        Dag dag = null;
        try {
            count = 1;
            // Starting from getRoot() means any node of the tree yields the whole tree. The tree
            // root's own user object is not copied; the "DTS Concepts" node stands in its place.
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)
                    treeNode.getRoot();
            // create the dag
            dag = createPDag();
            
            // need to iterate thru all the children nodes of the tree
            Enumeration children = next.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode nextTreeNode = (DefaultMutableTreeNode)
                        children.nextElement();
                Object metaObject = nextTreeNode.getUserObject();
                // create the node, the metadata object, and the name
                Node dagNode = new PNode(++count);
                MetaData metaData = dagNode.metaData();
                // A null user object throws here, and the failure is passed on to the caller.
                // If createPDag itself fails, that failure is passed on as well.
                metaData.setName(metaObject.toString());
                metaData.setMetaObject(metaObject);
                
                // now we add the arc to the parent node (root)
                dag.addArc(dag.root(), dagNode);
                
                // now with this node, we find it's children
                getNextLevelTreeNodes(dag, dagNode, nextTreeNode);
            }
            
        } catch (Exception ex) {
            throw new IllegalStateException("Tree could not be translated to a Dag", ex);
        }
        
        return dag;
    }
    
    /**
     * Gets the next level of nodes from the currentTreeNode, and adds
     * each as a child to the parentDagNode, recursively.
     * @param dag the Dag being built
     * @param parentDagNode the Dag node to add the children to
     * @param currentTreeNode the tree node whose children are added
     */
    private static void getNextLevelTreeNodes(Dag dag, Node parentDagNode,
            DefaultMutableTreeNode currentTreeNode) throws Exception {
        // need to iterate thru all the children nodes of the tree
        Enumeration children = currentTreeNode.children();
        Node childDagNode = null;
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode nextTreeNode = (DefaultMutableTreeNode) children.nextElement();
            Object metaObject = nextTreeNode.getUserObject();
            // create the node, the metadata object, and the name
            childDagNode = new PNode(++count);
            MetaData metaData = childDagNode.metaData();
            metaData.setName(metaObject.toString());
            metaData.setMetaObject(metaObject);
            
            // now we add the arc to the parent node
            dag.addArc(parentDagNode, childDagNode);
            
            // now with this node, we find it's children, and turn it into
            // a parent node for the
            // children of this node
            getNextLevelTreeNodes(dag, childDagNode, nextTreeNode);
        }
    }
    
    /**
     * Creates a Pdag with the root node being the string "DTS Concepts".
     * 
     * @return a Pdag with a root node with "DTS Concepts" as the metaobject.
     * @throws NodeExistsException if problem occurs in creating the Pdag
     */
    private static Dag createPDag() throws NodeExistsException {
        Dag d = new PDag();
        d.createNode();
        // get the root node
        PNode rootNode = (PNode) d.root();
        // make a pMetadata object
        PMetaData pmetadata = (PMetaData) d.createMetaData();
        // set the name of the data object
        pmetadata.setName("DTS Concepts");
        // set the object
        pmetadata.setMetaObject("DTS Concepts");
        // set this metadata to the root node
        rootNode.setMetaData(pmetadata);
        return d;
        
    }
    
    /**
     * This translates a Dag to a tree.
     * @param dag Dag containing all the subsumption information of the dag.
     * @return a view tree of the Dag, using the Node metaobject as the tree node data.
     */
    public static DefaultMutableTreeNode translateDagToTree(Dag dag) {
        PNode root = (PNode) dag.root();
        
        // the root node should be the "start node"
        DefaultMutableTreeNode se_tree_root = createSETreeNode();
        
        // first node is the "DTS Concepts" root node, which always needs to be
        // set
        se_tree_root.setUserObject(root.metaData().getMetaObject());
        try {
            ArrayList list = root.children();
            for (int i = 0; i < list.size(); i++) {
                PNode current = (PNode) list.get(i);
                Object data = current.metaData().getMetaObject();
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
                treeNode.setUserObject(data);
                se_tree_root.add(treeNode);
                // No visited set is kept, so a DAG node with several parents is copied once under
                // each parent together with its subtree.
                getNextLevelDagNodes(treeNode, current);
            }
        } catch (Exception ex) {
            // On failure, the tree built so far is still returned.
            ex.printStackTrace();
        }
        return se_tree_root;
    }
    
    /**
     * Adds the current node's children to the current node, recursively
     * 
     * @param current_tree_node the tree node to add the children to
     * @param current the Dag node whose children are added
     * @throws Exception if problem adding the next level of Dag nodes
     */
    private static void getNextLevelDagNodes(
            DefaultMutableTreeNode current_tree_node, Node current)
            throws Exception {
        ArrayList list = current.children();
        
        for (int i = 0; i < list.size(); i++) {
            PNode node = (PNode) list.get(i);
            Object data = node.metaData().getMetaObject();
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
            treeNode.setUserObject(data);
            current_tree_node.add(treeNode);
            getNextLevelDagNodes(treeNode, node);
            
        }
    }
    
    /**
     * Creates the root tree node with the name "DTS Concepts".
     * @return a DefaultMutableTreeNode with the User Object set to the root node.
     */
    private static DefaultMutableTreeNode createSETreeNode() {
        DefaultMutableTreeNode n = new DefaultMutableTreeNode("DTS Concepts");
        return n;
    }
    
    /**
     * Prints out a Dag to standard output for testing purposes.
     * 
     * @param d the Dag to print out
     */
    public static void printDag(PDag d) {
        // Only neighbouring nodes in the list are compared with isAbove, not all pairs.
        ArrayList allNodes = d.allNodesBelow(d.root());
        for (int i = 0; i < allNodes.size(); i++) {
            PNode current = (PNode) allNodes.get(i);
            System.out.println("Node [" + current + "]");
            // check to see if the node is above the previous node
            if (i > 0) {
                PNode prev = (PNode) allNodes.get(i - 1);
                System.out.println("Is {{" + prev + "}} above {{" + current
                        + "}} = " + d.isAbove(prev, current));
            }
        }
    }
}
