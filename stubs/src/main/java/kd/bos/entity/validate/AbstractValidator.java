// Stand-in for the host platform: a validator of an operation's data entities.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private ValidateResultCollection result;

    /** Called by the operation engine before validate(). */
    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, ValidateResultCollection result) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.result = result;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addError(dataEntity.getDataEntityIndex(), message);
    }
}
