// Stand-in for the host platform: a print plug-in.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

public abstract class AbstractPrintPlugin {
    public void afterLoadData(AfterLoadDataEvent evt) {
    }
}
