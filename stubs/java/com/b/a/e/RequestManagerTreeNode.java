// Stand-in for the image library's tree-node type of its lifecycle fragments, whose own one asks
// for members that nothing here calls: a type with no members.
package com.b.a.e;

public interface RequestManagerTreeNode {
}
