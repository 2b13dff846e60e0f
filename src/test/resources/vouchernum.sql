-- Voucher lists and the voucher number check. Orgs 1, 2 and 3 keep books of type 1 on account table 20
-- {Region}, current period 202603 (org 3: the adjustment period 202513, the first period); Region
-- value 31 is org 1's, 32 org 2's. Org 1 has vouchers GJ 0001, 0002 and 0004 in 202603, last modified
-- by Ann. Org 1's code rule numbers submitted vouchers per voucher type; org 3's numbers without
-- breaks; org 2 has none.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One'), (2, 'O2', 'Org Two'), (3, 'O3', 'Org Three');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'B1', 'Main book', '1');
INSERT INTO t_bd_period (fid, fnumber, fname, fisadjustperiod) VALUES (202603, '202603', '2026-03', '0'),
  (202513, '202513', '2025-13', '1');
INSERT INTO t_gl_vouchertype (fid, fnumber, fname, fenable) VALUES (1, 'GJ', 'General', '1');
INSERT INTO t_cr_coderule (fid, fnumber, fbizobject, forgid, fbillstatus, fisnonbreak) VALUES (1, 'VCH1', 'gl_voucher', 1, 'B', '0'),
  (3, 'VCH3', 'gl_voucher', 3, 'B', '1');
INSERT INTO t_cr_coderulecondition (fentryid, fid, fseq, fattribute) VALUES (11, 1, 1, 'vouchertype'), (31, 3, 1, 'vouchertype');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (20, 'T20', 'Region');
INSERT INTO t_bd_comassistentry (fentryid, fid, fseq, fname, fvaluesource) VALUES (2001, 20, 1, 'Region', 'bos_assistantdata_detail');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fcurperiodid) VALUES (101, 1, 1, 20, 202603),
  (102, 2, 1, 20, 202603), (103, 3, 1, 20, 202513);
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fcreateorgid) VALUES (31, 'A1', 'Region A', 1), (32, 'A2', 'Region B', 2);
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (41, 'U41', 'Ann'), (42, 'U42', 'Bob');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fvouchertypeid, fbillno, fmodifierid) VALUES
  (501, 1, 1, 202603, 1, '0001', 41), (502, 1, 1, 202603, 1, '0002', 41), (504, 1, 1, 202603, 1, '0004', 41);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, forgid, fperiodid, fcomassist1, flocaldebit) VALUES
  (5011, 501, 1, 1, 202603, 31, 100), (5012, 501, 2, 1, 202603, 32, 20), (5021, 502, 1, 1, 202603, 31, 50),
  (5041, 504, 1, 1, 202603, 32, 70);
