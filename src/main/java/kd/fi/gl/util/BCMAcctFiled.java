/*
 * Holds fixed lookup tables keyed by short fetch-type codes. The static block fills them once, and
 * callers only ever get read-only map views. Two tables map a code to a select-expression fragment
 * that yields a column aliased by that code: one holds plain column reads, the other derived or
 * sign-adjusted amounts. The other three list, per code, the balance columns its expression reads:
 * all codes, codes whose expression tests dc, and codes that negate without testing dc.
 */
package kd.fi.gl.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BCMAcctFiled {
    /**
     * String keys exposed for callers; nothing in this class reads them.
     */
    public static final String FY = "fy";
    public static final String PERIOD = "period";
    public static final String ACCT = "ACCT";
    public static final String ORG = "org";
    public static final String ACCOUNT_RECLASS = "accountreclass";
    public static final String FORMULANAME = "formulaName";
    public static final String COMMPARAM = "commParam";
    public static final String PARAM_ACCT = "param";
    public static final String SCOPE_PERIOD = "scopePeriod";
    public static final String COMMON_ASSIST = "comAssist";
    /**
     * This initializer runs before the static block, since static initializers execute in textual
     * order and this declaration comes first. Each value is either "<column> <code>" or a case
     * expression ending in "as <code>", so every fragment produces a column named by its key.
     */
    private static final Map<String, String> FETCHJTYPE_BALANCE = new HashMap<String, String>();
    private static final Map<String, String> FETCHJTYPE_ACCT;
    private static final Map<String, List<String>> FETCHJTYPE_DC;
    private static final Map<String, List<String>> FETCHJTYPE_D;
    private static final Map<String, List<String>> FETCHJTYPE_FIELD;

    /**
     * Wraps the backing map in a read-only view on each call without copying it, so puts and
     * removes through the view are rejected.
     */
    public static Map<String, String> getFetchTypeBalance() {
        return Collections.unmodifiableMap(FETCHJTYPE_BALANCE);
    }

    public static Map<String, String> getFetchTypeAcct() {
        return Collections.unmodifiableMap(FETCHJTYPE_ACCT);
    }

    /**
     * Only the map is read-only: its list values are returned as built, either fixed-size
     * Arrays.asList lists or immutable singleton lists.
     */
    public static Map<String, List<String>> getfetchjtype_dc() {
        return Collections.unmodifiableMap(FETCHJTYPE_DC);
    }

    public static Map<String, List<String>> getfetchjtype_d() {
        return Collections.unmodifiableMap(FETCHJTYPE_D);
    }

    public static Map<String, List<String>> getFetchjtype_field() {
        return Collections.unmodifiableMap(FETCHJTYPE_FIELD);
    }

    static {
        // When dc equals '-1' the stored amount is negated, otherwise it is returned as is; e.g.
        // beginlocal 200 with dc '-1' gives C = -200.
        FETCHJTYPE_BALANCE.put("C", "case when dc=='-1' then -1*beginlocal else beginlocal end as C");
        FETCHJTYPE_BALANCE.put("Y", "case when dc=='-1' then -1*endlocal else endlocal end as Y");
        FETCHJTYPE_BALANCE.put("JF", "debitlocal JF");
        FETCHJTYPE_BALANCE.put("DF", "creditlocal DF");
        FETCHJTYPE_BALANCE.put("JL", "yeardebitlocal JL");
        FETCHJTYPE_BALANCE.put("DL", "yearcreditlocal DL");
        FETCHJTYPE_BALANCE.put("QC", "case when dc=='-1' then -1*beginqty else beginqty end as QC");
        FETCHJTYPE_BALANCE.put("QY", "case when dc=='-1' then -1*endqty else endqty end as QY");
        FETCHJTYPE_BALANCE.put("QJF", "debitqty QJF");
        FETCHJTYPE_BALANCE.put("QDF", "creditqty QDF");
        FETCHJTYPE_BALANCE.put("QJL", "yeardebitqty QJL");
        FETCHJTYPE_BALANCE.put("QDL", "yearcreditqty QDL");
        FETCHJTYPE_ACCT = new HashMap<>();
        // CY is endlocal minus yeardebitlocal plus yearcreditlocal, then the dc sign is applied;
        // e.g. 100, 30 and 10 give 80, or -80 when dc is '-1'.
        String CY = "(endlocal-yeardebitlocal+yearcreditlocal)";
        FETCHJTYPE_ACCT.put("CY", "case when dc=='-1' then " + CY + "*-1 else " + CY + " end as CY");
        // JFCY and DFCY share one base value. JFCY keeps it only when positive and DFCY keeps its
        // magnitude only when negative, so at most one is non-zero; base 80 gives JFCY 80 and DFCY
        // 0, while base -50 gives JFCY 0 and DFCY 50.
        String JFCY = "endlocal-(yeardebitlocal-yearcreditlocal)";
        FETCHJTYPE_ACCT.put("JFCY", "case when " + JFCY + ">0 then " + JFCY + " else 0 end as JFCY");
        String DFCY = "endlocal-(yeardebitlocal-yearcreditlocal)";
        FETCHJTYPE_ACCT.put("DFCY", "case when " + DFCY + "<0 then (" + DFCY + ")*-1 else 0 end as DFCY");
        // The JC/DC and JY/DY pairs split beginlocal and endlocal by sign without looking at dc;
        // beginlocal -40 gives JC 0 and DC 40.
        FETCHJTYPE_ACCT.put("JC", "case when beginlocal>0 then beginlocal else 0 end as JC");
        FETCHJTYPE_ACCT.put("DC", "case when beginlocal*-1>0 then beginlocal*-1 else 0 end as DC");
        FETCHJTYPE_ACCT.put("JY", "case when endlocal>0 then endlocal else 0 end as JY");
        FETCHJTYPE_ACCT.put("DY", "case when endlocal*-1>0 then endlocal*-1 else 0 end as DY");
        // FS and SY share one expression, as do LJ and SL: debit minus credit for the period or
        // the year, with the dc sign applied.
        FETCHJTYPE_ACCT.put("FS", "case when dc=='-1' then (debitlocal-creditlocal)*-1 else debitlocal-creditlocal end as FS");
        FETCHJTYPE_ACCT.put("SY", "case when dc=='-1' then (debitlocal-creditlocal)*-1 else debitlocal-creditlocal end as SY");
        FETCHJTYPE_ACCT.put("LJ", "case when dc=='-1' then (yeardebitlocal-yearcreditlocal)*-1 else yeardebitlocal-yearcreditlocal end as LJ");
        FETCHJTYPE_ACCT.put("SL", "case when dc=='-1' then (yeardebitlocal-yearcreditlocal)*-1 else yeardebitlocal-yearcreditlocal end as SL");
        // Lists "dc" plus the amount columns, for exactly the codes of both expression maps whose
        // expressions test dc.
        FETCHJTYPE_DC = new HashMap<>();
        FETCHJTYPE_DC.put("C", Arrays.asList("dc", "beginlocal"));
        FETCHJTYPE_DC.put("Y", Arrays.asList("dc", "endlocal"));
        FETCHJTYPE_DC.put("QC", Arrays.asList("dc", "beginqty"));
        FETCHJTYPE_DC.put("QY", Arrays.asList("dc", "endqty"));
        FETCHJTYPE_DC.put("CY", Arrays.asList("dc", "endlocal", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_DC.put("FS", Arrays.asList("dc", "debitlocal", "creditlocal"));
        FETCHJTYPE_DC.put("SY", Arrays.asList("dc", "debitlocal", "creditlocal"));
        FETCHJTYPE_DC.put("LJ", Arrays.asList("dc", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_DC.put("SL", Arrays.asList("dc", "yeardebitlocal", "yearcreditlocal"));
        // Lists the columns of exactly the codes whose expressions return a negated amount without
        // testing dc.
        FETCHJTYPE_D = new HashMap<>();
        FETCHJTYPE_D.put("DFCY", Arrays.asList("endlocal", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_D.put("DC", Collections.singletonList("beginlocal"));
        FETCHJTYPE_D.put("DY", Collections.singletonList("endlocal"));
        // Covers every code of both expression maps. It never lists dc, so the dc table is needed
        // to know when dc must also be selected.
        FETCHJTYPE_FIELD = new HashMap<>();
        FETCHJTYPE_FIELD.put("C", Collections.singletonList("beginlocal"));
        FETCHJTYPE_FIELD.put("Y", Collections.singletonList("endlocal"));
        FETCHJTYPE_FIELD.put("JF", Collections.singletonList("debitlocal"));
        FETCHJTYPE_FIELD.put("DF", Collections.singletonList("creditlocal"));
        FETCHJTYPE_FIELD.put("JL", Collections.singletonList("yeardebitlocal"));
        FETCHJTYPE_FIELD.put("DL", Collections.singletonList("yearcreditlocal"));
        FETCHJTYPE_FIELD.put("QC", Collections.singletonList("beginqty"));
        FETCHJTYPE_FIELD.put("QY", Collections.singletonList("endqty"));
        FETCHJTYPE_FIELD.put("QJF", Collections.singletonList("debitqty"));
        FETCHJTYPE_FIELD.put("QDF", Collections.singletonList("creditqty"));
        FETCHJTYPE_FIELD.put("QJL", Collections.singletonList("yeardebitqty"));
        FETCHJTYPE_FIELD.put("QDL", Collections.singletonList("yearcreditqty"));
        FETCHJTYPE_FIELD.put("CY", Arrays.asList("endlocal", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_FIELD.put("JFCY", Arrays.asList("endlocal", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_FIELD.put("DFCY", Arrays.asList("endlocal", "yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_FIELD.put("JC", Collections.singletonList("beginlocal"));
        FETCHJTYPE_FIELD.put("DC", Collections.singletonList("beginlocal"));
        FETCHJTYPE_FIELD.put("JY", Collections.singletonList("endlocal"));
        FETCHJTYPE_FIELD.put("DY", Collections.singletonList("endlocal"));
        FETCHJTYPE_FIELD.put("FS", Arrays.asList("debitlocal", "creditlocal"));
        FETCHJTYPE_FIELD.put("SY", Arrays.asList("debitlocal", "creditlocal"));
        FETCHJTYPE_FIELD.put("LJ", Arrays.asList("yeardebitlocal", "yearcreditlocal"));
        FETCHJTYPE_FIELD.put("SL", Arrays.asList("yeardebitlocal", "yearcreditlocal"));
    }
}
