// Stand-in for the host platform: what an operation did.
package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult;
    private final List<Object> successPkIds;

    public OperationResult(ValidateResultCollection validateResult, List<Object> successPkIds) {
        this.validateResult = validateResult;
        this.successPkIds = successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public boolean isSuccess() {
        return validateResult.isSuccess();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
