/*
 * Runtime error for a tree node with no template or a malformed template, naming the node or the
 * key.
 */
package zendelia;

class TemplateException extends RuntimeException {
    public TemplateException(final String s) {
        super(s);
    }

    public TemplateException(final TreeNode treeNode) {
        this("missing template for " + treeNode.getName());
    }

    public TemplateException(final NamedVectorKey namedVectorKey) {
        this("malformed template " + namedVectorKey.name);
    }
}
