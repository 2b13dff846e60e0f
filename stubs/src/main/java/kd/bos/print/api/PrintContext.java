// Stand-in for the host platform: the print job's context (its language).
package kd.bos.print.api;

public class PrintContext {
    private static final PrintContext CURRENT = new PrintContext();

    public static PrintContext get() {
        return CURRENT;
    }

    public String getLang() {
        return "zh_CN";
    }
}
