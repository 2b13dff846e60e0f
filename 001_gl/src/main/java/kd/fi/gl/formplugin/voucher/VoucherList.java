package kd.fi.gl.formplugin.voucher;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.fi.gl.formplugin.comassist.CommonAssistListPlugin;

/**
 * The voucher list: the common-assist list, whose rows come from {@link VoucherListDataProvider}.
 */
public class VoucherList extends CommonAssistListPlugin {
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new VoucherListDataProvider(getView()));
        super.beforeCreateListDataProvider(args);
    }
}
