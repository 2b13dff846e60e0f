package kd.fi.gl.service;

/**
 * The balance service. Here only its class is used, as the owner of the timings that
 * {@code GLServiceUtils} takes.
 */
public class BalanceServiceImpl {
}
