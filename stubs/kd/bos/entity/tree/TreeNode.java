// Stand-in for the platform: a node of an org tree.
package kd.bos.entity.tree;

public class TreeNode {
    private final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TreeNode{id=" + id + "}";
    }
}
