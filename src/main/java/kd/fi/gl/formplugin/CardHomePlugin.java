package kd.fi.gl.formplugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * The base of the home cards: they show the main account book of the current org.
 */
public class CardHomePlugin extends AbstractFormPlugin {
    /**
     * The account book of the current org and the main book type (accounttype "1"), or null when
     * there is none.
     */
    protected AccountBookInfo getAccountBook() {
        DynamicObject mainBookType = QueryServiceHelper.queryOne("bd_accountbookstype", "id",
                new QFilter("accounttype", "=", "1").toArray());
        return mainBookType == null ? null
                : AccSysUtil.getBookFromAccSys(RequestContext.get().getOrgId(), mainBookType.getLong("id"));
    }
}
