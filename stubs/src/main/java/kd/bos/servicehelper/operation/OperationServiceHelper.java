// Stand-in for the host platform: the operation engine. It finds the operation's plug-ins and
// validators in the metadata ("operations": entity -> operation -> {"plugins": [...],
// "validators": [...]}), runs every validator, drops the failing data entities, then runs the
// plug-ins' transaction work (and the built-in work of submit and delete) in one transaction.
// Submit saves the entities with bill status "B" (submitted).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.host.Database;
import kd.bos.host.Host;
import kd.bos.host.Metadata;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entity, Object[] data, OperateOption option) {
        DynamicObject[] objects = data instanceof DynamicObject[] ? (DynamicObject[]) data : Orm.load(data, Orm.type(entity));
        JSONObject ops = Metadata.json().getJSONObject("operations");
        JSONObject def = ops == null || ops.getJSONObject(entity) == null ? null : ops.getJSONObject(entity).getJSONObject(operation);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        if (def != null) {
            for (String name : def.getJSONArray("plugins") == null ? new ArrayList<String>() : def.getJSONArray("plugins").toJavaList(String.class)) {
                plugins.add(Host.create(name));
            }
            for (String name : def.getJSONArray("validators") == null ? new ArrayList<String>() : def.getJSONArray("validators").toJavaList(String.class)) {
                validators.addValidator(Host.create(name));
            }
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.setOption(option);
            plugin.onAddValidators(validators);
        }
        ValidateResultCollection result = new ValidateResultCollection();
        List<ExtendedDataEntity> alive = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            alive.add(new ExtendedDataEntity(objects[i], i));
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(alive.toArray(new ExtendedDataEntity[0]), option, result);
            validator.validate();
            alive.removeIf(e -> result.hasError(e.getDataEntityIndex()));
        }
        List<Object> successPks = new ArrayList<>();
        if (!alive.isEmpty()) {
            DynamicObject[] passed = alive.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            Database.begin();
            boolean failed = true;
            try {
                for (AbstractOperationServicePlugIn plugin : plugins) {
                    plugin.beginOperationTransaction(new BeginOperationTransactionArgs(passed));
                }
                // Only submit and delete do any built-in work in this stub. Any other operation
                // key, save included, runs its validators and plug-ins but writes nothing itself.
                // This differs from the platform, where a save operation stores the data entities.
                if ("submit".equals(operation)) {
                    for (DynamicObject o : passed) {
                        if (o.containsProperty("billstatus")) {
                            o.set("billstatus", "B");
                        }
                    }
                    Orm.save(passed);
                } else if ("delete".equals(operation)) {
                    List<Object> ids = new ArrayList<>();
                    for (DynamicObject o : passed) {
                        ids.add(o.getPkValue());
                    }
                    Orm.delete(entity, new QFilter("id", "in", ids).toArray());
                }
                for (DynamicObject o : passed) {
                    successPks.add(o.getPkValue());
                }
                failed = false;
            } catch (RuntimeException e) {
                result.addError(-1, e.getMessage());
                successPks.clear();
            } finally {
                Database.end(failed);
            }
        }
        return new OperationResult(result, successPks);
    }
}
