// Stand-in for the host platform: a list is about to take its filters.
package kd.bos.form.events;

public class SetFilterEvent {
}
