/*
 * Turns a reply's category node into a code and name pair. Separately, an instance wraps an image
 * string, set once and only read.
 */
package zendelia;

/**
 * A category as a reply gives it ("category" node: code and name), read into a CodeNamePair. An
 * instance is an image that guidance text shows inline, named by its category code.
 */
public final class CategoryParser {

    private String image;

    public CategoryParser(String image) {
        this.image = image;
    }

    public final String getImage() {
        return image;
    }

    public static CodeNamePair parseCategory(TreeNode node) {
        return new CodeNamePair(FieldCodec.readStringOrEmpty(node, "code"), FieldCodec.readStringOrEmpty(node, "name"));
    }

    /** Null when there is no category node. */
    public static CodeNamePair parse(TreeNode node) {
        // Callers whose reply may lack the node use this; parseCategory itself reads straight from
        // the node it is given.
        return node == null ? null : parseCategory(node);
    }
}
