-- Org 1, book type 2: three voucher entries in period 202601 and two in 202602, all in currency 1;
-- the balance rows count the entries behind them (fcount).
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fbillno, fbillstatus) VALUES
 (1, 1, 2, 202601, 'V1', 'C'), (2, 1, 2, 202601, 'V2', 'C'), (3, 1, 2, 202601, 'V3', 'A'),
 (4, 1, 2, 202602, 'V4', 'C'), (5, 1, 2, 202602, 'V5', 'C');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, forgid, fperiodid, flocaldebit) VALUES
 (11, 1, 1, 11, 1, 1, 202601, 10), (21, 2, 1, 21, 1, 1, 202601, 20), (31, 3, 1, 11, 1, 1, 202601, 30),
 (41, 4, 1, 11, 1, 1, 202602, 40), (51, 5, 1, 11, 1, 1, 202602, 50);
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid, fcount) VALUES
 (101, 1, 2, 202601, 11, 1, 2), (102, 1, 2, 202601, 21, 1, 1), (103, 1, 2, 202602, 11, 1, 2);
