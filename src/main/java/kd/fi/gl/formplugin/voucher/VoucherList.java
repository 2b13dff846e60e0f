package kd.fi.gl.formplugin.voucher;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.filter.FilterContainer;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.ListShowParameter;
import kd.fi.gl.formplugin.comassist.CommonAssistListPlugin;
import kd.fi.gl.util.VoucherNumCheckUtil;

/**
 * The voucher list: the common-assist list, whose rows come from {@link VoucherListDataProvider}, with
 * the voucher number break check (toolbar item checkbreakpoint), which starts only from the common
 * query of the filter panel, not from a scheme query.
 */
public class VoucherList extends CommonAssistListPlugin {
    @Override
    public void initialize() {
        super.initialize();
        ((FilterContainer) getView().getControl("filtercontainerap")).addSwitchModeListener(
                e -> allowBreakPointCheck(!((FilterContainer) e.getSource()).isSchemeMode()));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("checkbreakpoint");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        allowBreakPointCheck(true);
    }

    private void allowBreakPointCheck(boolean allowed) {
        String pageId = getPageCache().getPageId();
        getPageCache().put(VoucherNumCheckUtil.getCreateNewDatFlag(pageId), allowed ? pageId : "");
    }

    /** The number break check; when it passes, the breakpoint list opens on its book type and period. */
    @Override
    public void click(EventObject evt) {
        if (new VoucherNumCheckUtil(this).beforeCheckBreakPoint()) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("gl_vchbreakpointlist");
            list.setBillFormId("gl_voucher");
            list.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            list.setCustomParam("booktype", JSON.parseObject(getPageCache().get("scheme_booksTypeId"), String.class));
            list.setCustomParam("period", Long.valueOf(getPageCache().get("scheme_periodId")));
            getView().showForm(list);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new VoucherListDataProvider(getView()));
        super.beforeCreateListDataProvider(args);
    }
}
