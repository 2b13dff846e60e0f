package kd.fi.gl.formplugin.finalprocess.breakpoint;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.fi.gl.formplugin.comassist.CommonAssistListPlugin;

/**
 * The voucher list of the number-adjustment page: the common-assist list, whose rows come from
 * {@link VoucherListAndBreakPointLogProvider}.
 */
public class VchBreakPointList extends CommonAssistListPlugin {
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new VoucherListAndBreakPointLogProvider(getView()));
        super.beforeCreateListDataProvider(args);
    }
}
