package kd.fi.gl.formplugin.finalprocess.breakpoint;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.fi.gl.formplugin.comassist.CommonAssistListPlugin;
import kd.fi.gl.util.VoucherNumCheckUtil;

/**
 * The voucher list of the number-adjustment page: the common-assist list, whose rows come from
 * {@link VoucherListAndBreakPointLogProvider}. Its model holds the book type and period it was opened
 * with; the toolbar item checkbreakpoint checks the numbers of the filtered orgs in them.
 */
public class VchBreakPointList extends CommonAssistListPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("checkbreakpoint");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        getModel().setValue("booktype", Objects.toString(params.get("booktype"), null));
        getModel().setValue("period", params.get("period"));
    }

    @Override
    public void click(EventObject evt) {
        new VoucherNumCheckUtil(this).beforeCheckBreakPoint();
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new VoucherListAndBreakPointLogProvider(getView()));
        super.beforeCreateListDataProvider(args);
    }
}
