-- Reciprocal ledger rows of org 1, book type 2, account table 10; current rows end 2999-12-31.
-- Account 1122 in two versions sharing master id 11, and 2202 (master 21).
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid) VALUES (11, '1122', 'Receivables', 11), (12, '1122', 'Receivables', 11), (21, '2202', 'Payables', 21);
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid) VALUES (501, 'V1', 1, 2);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid) VALUES (5011, 501, 1, 12), (5012, 501, 2, 21), (5013, 501, 3, 21), (5014, 501, 4, 12);
-- Entry 5011: rows 1 and 2 (2 written off). Entry 5012: rows 3 (the earliest, written off), 4 and 5.
-- Entry 5013: row 6 and the expired row 7, no duplicate. Row 8 on 5014 has account 21, not 11, and is written off.
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fcurrencyid, flocalcurrencyid,
  famountfor, famountbalfor, famount, famountbal, fbizdate, fbiznum, fstatus, fvchentryid, fvoucherid, fcreatetime, funeffectivedate) VALUES
  (1, 1, 2, 202602, 10, 11, 7, 7, 100, 100, 100, 100, '2026-02-01', 'S1', '0', 5011, 501, '2026-02-01 09:00:00', '2999-12-31 00:00:00'),
  (2, 1, 2, 202602, 10, 11, 7, 7, 100, 0, 100, 0, '2026-02-01', 'S1', '1', 5011, 501, '2026-02-01 09:05:00', '2999-12-31 00:00:00'),
  (3, 1, 2, 202602, 10, 21, 7, 7, 80, 0, 80, 0, '2026-02-01', 'P1', '1', 5012, 501, '2026-02-01 09:00:00', '2999-12-31 00:00:00'),
  (4, 1, 2, 202602, 10, 21, 7, 7, 80, 80, 80, 80, '2026-02-01', 'P1', '0', 5012, 501, '2026-02-01 09:30:00', '2999-12-31 00:00:00'),
  (5, 1, 2, 202602, 10, 21, 7, 7, 80, 30, 80, 30, '2026-02-01', 'P1', '1', 5012, 501, '2026-02-01 10:00:00', '2999-12-31 00:00:00'),
  (6, 1, 2, 202602, 10, 21, 7, 7, 40, 40, 40, 40, '2026-02-01', 'P2', '0', 5013, 501, '2026-02-02 09:00:00', '2999-12-31 00:00:00'),
  (7, 1, 2, 202602, 10, 21, 7, 7, 40, 40, 40, 40, '2026-02-01', 'P2', '0', 5013, 501, '2026-02-01 09:00:00', '2026-02-01 23:59:59'),
  (8, 1, 2, 202602, 10, 21, 7, 7, 60, 0, 60, 0, '2026-02-01', 'S2', '1', 5014, 501, '2026-02-01 09:00:00', '2999-12-31 00:00:00');
