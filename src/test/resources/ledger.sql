-- Org 1 keeps book type 2 in currency 1. Account 1122 (id 11) carries the assist "customer": group 101 is
-- customer 501 (number C02), 102 customer 502 (C01), 103 customer 503 (C03). Customer 501 opens 2026 at 200, 503
-- last moved in 202512 (80). V1 (2026-01-10): 1122/501 debit 100 against 6001 credit 60 and 2221 credit 40; V2
-- (2026-01-20): 1122/502 debit 50 against 6001; V3 (2026-02-05): 1122/501 credit 30 against bank 1002. Revenue 6001
-- has a balance in 202601 only; cash 1001 holds 500 since 202512, with no entries in 2026.
INSERT INTO t_bd_period (fid, fnumber, fbegindate, fenddate) VALUES (202512, '202512', '2025-12-01', '2025-12-31'),
  (202601, '202601', '2026-01-01', '2026-01-31'), (202602, '202602', '2026-02-01', '2026-02-28');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, fbasecurrencyid) VALUES (1, 1, 2, 1);
INSERT INTO t_bd_account (fid, fmasterid, fnumber, fname, fdc) VALUES (11, 11, '1122', 'Receivable', '1'),
  (21, 21, '6001', 'Revenue', '-1'), (31, 31, '2221', 'Tax', '-1'), (41, 41, '1002', 'Bank', '1'),
  (51, 51, '1001', 'Cash', '1');
INSERT INTO t_bd_asstacttype (fid, fname, fflexfield, fvaluesource) VALUES (1, 'Customer', 'customer', 'bos_assistantdata_detail');
INSERT INTO t_bas_assistantdata_detail (fid, fmasterid, fnumber, fname) VALUES (501, 501, 'C02', 'Alpha'),
  (502, 502, 'C01', 'Beta'), (503, 503, 'C03', 'Gamma');
INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield, fassval) VALUES (1, 101, 'customer', 501), (2, 102, 'customer', 502),
  (3, 103, 'customer', 503);
INSERT INTO t_gl_vouchertype (fid, fnumber, fname, fenable) VALUES (1, '01', 'GJ', '1');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fvouchertypeid, fbillno, fbookeddate, fbizdate, fsourcetype) VALUES
  (1, 1, 2, 202601, 1, '0001', '2026-01-10', '2026-01-10', '0'), (2, 1, 2, 202601, 1, '0002', '2026-01-20', '2026-01-20', '0'),
  (3, 1, 2, 202602, 1, '0003', '2026-02-05', '2026-02-05', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, fentrydc, flocaldebit, flocalcredit,
  foridebit, foricredit) VALUES (11, 1, 1, 11, 101, 1, '1', 100, 0, 100, 0), (12, 1, 2, 21, 0, 1, '-1', 0, 60, 0, 60),
  (13, 1, 3, 31, 0, 1, '-1', 0, 40, 0, 40), (21, 2, 1, 11, 102, 1, '1', 50, 0, 50, 0), (22, 2, 2, 21, 0, 1, '-1', 0, 50, 0, 50),
  (31, 3, 1, 41, 0, 1, '1', 30, 0, 30, 0), (32, 3, 2, 11, 101, 1, '-1', 0, 30, 0, 30);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, faccountid, fassgrpid, fcurrencyid, fperiodid, fcount, fbeginlocal,
  fdebitlocal, fcreditlocal, fendlocal, fyeardebitlocal, fyearcreditlocal, fbeginfor, fdebitfor, fcreditfor, fendfor,
  fyeardebitfor, fyearcreditfor) VALUES (1, 1, 2, 11, 101, 1, 202601, 1, 200, 100, 0, 300, 100, 0, 200, 100, 0, 300, 100, 0),
  (2, 1, 2, 11, 101, 1, 202602, 1, 300, 0, 30, 270, 100, 30, 300, 0, 30, 270, 100, 30),
  (3, 1, 2, 11, 102, 1, 202601, 1, 0, 50, 0, 50, 50, 0, 0, 50, 0, 50, 50, 0),
  (4, 1, 2, 11, 103, 1, 202512, 1, 0, 80, 0, 80, 80, 0, 0, 80, 0, 80, 80, 0),
  (5, 1, 2, 21, 0, 1, 202601, 2, 0, 0, 110, -110, 0, 110, 0, 0, 110, -110, 0, 110),
  (6, 1, 2, 51, 0, 1, 202512, 1, 0, 500, 0, 500, 500, 0, 0, 500, 0, 500, 500, 0);
-- Report currency 2 (precision 2): 1 local is 0.5 of it.
INSERT INTO t_bd_currency (fid, fnumber, famtprecision) VALUES (1, 'LOC', 2), (2, 'RPT', 2);
INSERT INTO t_bd_exrate (fid, forgcurid, fcurid, fexcval, findirect) VALUES (1, 1, 2, 2, '1');
