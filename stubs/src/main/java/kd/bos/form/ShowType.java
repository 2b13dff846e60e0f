// Stand-in for the host platform: where a form shows.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
