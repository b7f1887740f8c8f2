/*
 * Holds a node id together with a StyleSpan2 target.
 */
package app.layout;

import app.layout.table.StyleSpan2;

public final class LeafLink {
   public long nodeId;

   public StyleSpan2 target;
}
