/*
 * One account version read from bd_accountview, holding its id, master id, number, name and dc.
 * Several versions can share one master id.
 */
package kd.fi.gl.report.subsidiary;

/**
 * An account version as the ledger shows it.
 */
public class SubsidiaryAccount {
    public final long id;
    public final long masterId;
    public final String number;
    public final String name;
    public final String dc;

    public SubsidiaryAccount(long id, long masterId, String number, String name, String dc) {
        this.id = id;
        this.masterId = masterId;
        this.number = number;
        this.name = name;
        this.dc = dc;
    }
}
