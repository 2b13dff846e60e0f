// Stand-in for the host platform: the errors of an operation, per data entity.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ValidateResultCollection {
    private final Map<Integer, List<String>> errors = new LinkedHashMap<>();
    private final List<String> operationErrors = new ArrayList<>();

    /** An error of the data entity at this index, or of the whole operation when index is -1. */
    public void addError(int index, String message) {
        if (index < 0) {
            operationErrors.add(message);
        } else {
            errors.computeIfAbsent(index, k -> new ArrayList<>()).add(message);
        }
    }

    public boolean hasError(int index) {
        return errors.containsKey(index);
    }

    public boolean isSuccess() {
        return errors.isEmpty() && operationErrors.isEmpty();
    }

    /** The number of errors. */
    public int errorSize() {
        return operationErrors.size() + errors.values().stream().mapToInt(List::size).sum();
    }

    /** Every message, operation errors first. */
    public List<String> getMessages() {
        List<String> all = new ArrayList<>(operationErrors);
        errors.values().forEach(all::addAll);
        return all;
    }
}
