package kd.fi.gl.formplugin.comassist;

import java.util.List;
import java.util.Optional;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.fi.gl.constant.FieldConfig;
import kd.fi.gl.util.CommonAssistUtil;

/**
 * The data provider of the lists of bills that carry common assists.
 */
public class ComAssistListDataProvider extends ListDataProvider {
    private final IFormView view;

    public ComAssistListDataProvider(IFormView view) {
        this.view = view;
    }

    /**
     * The book type the list is filtered by: the first one its filter names, else the default book
     * type that {@link CommonAssistListPlugin} keeps in the page cache, else 0.
     */
    public long getBookTypeID(String entityName) {
        List<Long> bookTypeIds = CommonAssistUtil.getBookTypeCommonFilterColumnValues(view,
                FieldConfig.getOrgAndBookTypeFieldKey(entityName).item2);
        return bookTypeIds.isEmpty() ? Long.parseLong(Optional.ofNullable(view.getPageCache().get("initbt")).orElse("0"))
                : bookTypeIds.get(0);
    }
}
