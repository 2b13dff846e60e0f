-- Voucher 501 of org 1, booked 2026-03-15 in USD ($, 2 decimals). Entries 1 and 2 are on account 1001
-- (check items: customer, then region) with assist group 301 {region R1, customer C1} and cash-flow
-- items CF1 and CF2; entry 3 is a KWD (3 decimals) credit, entry 4 is all zero. Customer C1 was
-- renamed on 2026-01-01 (version 202). User settings: 7 sums by account without zero rows, 8 by
-- account and cash-flow item, 9 holds the old form (the code alone) of "by account and assist group".
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One');
INSERT INTO t_bd_currency (fid, fnumber, fname, fsign, famtprecision) VALUES (1, 'USD', 'Dollar', '$', 2), (2, 'KWD', 'Dinar', 'KD', 3);
INSERT INTO t_bd_asstacttype (fid, fnumber, fname, fflexfield, fvaluesource) VALUES
  (71, 'REG', 'Region', 'region', 'bos_assistantdata_detail'), (72, 'CUS', 'Customer', 'customer', 'bd_customer');
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fmasterid) VALUES (31, 'R1', 'North', 31);
INSERT INTO t_bd_customer (fid, fnumber, fname, fmasterid, fcreateorgid, fbegindate, fenddate) VALUES
  (201, 'C1', 'Old Name', 201, 1, '2020-01-01', '2025-12-31'), (202, 'C1', 'New Name', 201, 1, '2026-01-01', '2099-12-31');
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid) VALUES (11, '1001', 'Cash', 11), (12, '6001', 'Sales', 12);
INSERT INTO t_bd_accountcheckitem (fentryid, fid, fseq, fasstactitemid) VALUES (111, 11, 2, 71), (112, 11, 1, 72);
INSERT INTO t_gl_assist (fid, fvalue) VALUES (301, '{"region":31,"customer":201}');
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fmasterid) VALUES (81, 'CF1', 'Sales receipts', 81), (82, 'CF2', 'Other receipts', 82);
INSERT INTO t_gl_voucher (fid, forgid, fbillno, fbookeddate, flocalcurid) VALUES (501, 1, 'V1', '2026-03-15', 1);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fdescription, faccountid, fassgrpid, fmaincfitemid, fcurrencyid, fentrydc,
  flocaldebit, foridebit, flocalcredit, foricredit) VALUES
  (5011, 501, 1, 'A', 11, 301, 81, 1, '1', 50, 50, 0, 0), (5012, 501, 2, 'B', 11, 301, 82, 1, '1', 30.005, 30.005, 0, 0),
  (5013, 501, 3, 'C', 12, 0, 0, 2, '-1', 0, 0, 80.005, 10.4445), (5014, 501, 4, 'D', 12, 0, 0, 1, '-1', 0, 0, 0, 0);
INSERT INTO t_bas_usersetting (fid, fuserid, fkey, fsetting) VALUES
  (1, 7, 'gl_voucher_customprintsetting', '{"sumfilter":"1","excludezero":"1"}'),
  (2, 8, 'gl_voucher_customprintsetting', '{"sumfilter":"3"}'), (3, 9, 'gl_voucher_customprintsetting', '2');
