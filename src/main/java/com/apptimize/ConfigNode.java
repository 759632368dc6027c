/*
 * Tree node for visitors: accept hands the node to one and returns a boolean result.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of the config tree: hands itself to a {@link Visitor} and lists its children.
 */
interface ConfigNode {
    boolean accept(Visitor visitor);

    List<ConfigNode> getChildren();
}
