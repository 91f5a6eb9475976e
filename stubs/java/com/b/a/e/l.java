// Stand-in for the image library's tree-node type of its lifecycle fragments, which no registry
// serves under this name: a type with no members.
package com.b.a.e;

public interface l {
}
