// Stand-in for the host platform: the buttons or look of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    Toast, OK
}
