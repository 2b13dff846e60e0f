-- Adds the assist "project" (no value source) to ledger.sql: group 105 is customer 501 with project 701 (7 at the end
-- of 2025), 106 project 702 alone; V4 (2026-02-06) debits 1122 10 on 105 and 20 on 106.
INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield, fassval) VALUES (4, 105, 'customer', 501), (5, 105, 'project', 701),
  (6, 106, 'project', 702);
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fvouchertypeid, fbillno, fbookeddate) VALUES
  (4, 1, 2, 202602, 1, '0004', '2026-02-06');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, fentrydc, flocaldebit) VALUES
  (41, 4, 1, 11, 105, 1, '1', 10), (42, 4, 2, 11, 106, 1, '1', 20);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccountid, fassgrpid, fcurrencyid, fperiodid, fcount, fbeginlocal,
  fdebitlocal, fendlocal, fyeardebitlocal) VALUES (15, 1, 2, 11, 105, 1, 202512, 1, 0, 7, 7, 7),
  (16, 1, 2, 11, 105, 1, 202602, 1, 7, 10, 17, 10), (17, 1, 2, 11, 106, 1, 202602, 1, 0, 20, 20, 20);
