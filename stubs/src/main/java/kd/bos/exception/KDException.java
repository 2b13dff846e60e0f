// Stand-in for the host platform: the platform's runtime exception; the message is the code's
// pattern filled with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
    }

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    protected KDException(String message) {
        super(message);
    }

    private static String format(ErrorCode code, Object... args) {
        return args == null || args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args);
    }
}
