-- Reciprocal initialization. Book 5 of org 1, book type 2 (table 10, current period 202603, its own
-- initialization ended). Reciprocal accounts 11 (its records match its balance), 21 (records -50,
-- balance -80 under assist group 101 = customer 501), 23 (ended in 202603) and 24 (ended in 202602);
-- cash 31 is not reciprocal. V1 (202603) posts 30 from 21 to 11; V0 (202602) is before the end period.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (2, 'B2', 'Main book', '1');
INSERT INTO t_bd_period (fid, fnumber) VALUES (202602, '2026-02'), (202603, '2026-03');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (10, 'T10', 'Accounts');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fcurperiodid, fisendinit) VALUES (5, 1, 2, 10, 202603, '1');
INSERT INTO t_bd_account (fid, fnumber, fname, ffullname, fmasterid, faccounttableid, faccheck) VALUES
  (11, '1122', 'Receivables', 'Receivables', 11, 10, '1'), (21, '2202', 'Payables', 'Payables', 21, 10, '1'),
  (23, '2241', 'Other payables', 'Other payables', 23, 10, '1'), (24, '1221', 'Other receivables', 'Other receivables', 24, 10, '1'),
  (31, '1001', 'Cash', 'Cash', 31, 10, '0');
INSERT INTO t_gl_assist (fid, fvalue) VALUES (101, '{"customer":501}');
INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield, fassval) VALUES (1, 101, 'customer', 501);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fcurrencyid, fbeginfor, fbeginlocal) VALUES
  (901, 1, 2, 202603, 11, 0, 1, 100, 100), (902, 1, 2, 202603, 31, 0, 1, 500, 500), (903, 1, 2, 202603, 21, 101, 1, -80, -80);
INSERT INTO t_gl_initacccurrent (fid, forgid, fbooktypeid, faccountid, fassgrpid, fcurrencyid, famountfor, famount) VALUES
  (801, 1, 2, 11, 0, 1, 100, 100), (802, 1, 2, 21, 101, 1, -50, -50);
INSERT INTO t_gl_reciprocalstate (fid, forgid, fbooktypeid, faccountid, fendinitperiodid) VALUES (1, 1, 2, 23, 202603), (2, 1, 2, 24, 202602);
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid, famount, fstatus) VALUES
  (1, 1, 2, 202603, 23, 1, 40, '0'), (2, 1, 2, 202602, 24, 1, 60, '0');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fbillno, fbizdate) VALUES
  (601, 1, 2, 202603, 'V1', '2026-03-05'), (602, 1, 2, 202602, 'V0', '2026-02-10');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, foridebit, foricredit, flocaldebit, flocalcredit,
  fbusinessnum, fdescription) VALUES (6011, 601, 1, 11, 1, 30, 0, 30, 0, 'S1', 'Sale'), (6012, 601, 2, 21, 1, 0, 30, 0, 30, 'S1', 'Sale'),
  (6021, 602, 1, 11, 1, 20, 0, 20, 0, 'S0', 'Earlier sale');
