// Stand-in for the host platform: the primary keys a list was linked from.
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {
}
