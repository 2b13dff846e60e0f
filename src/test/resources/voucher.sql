-- Voucher validation: org 1 keeps book 5 (type 1) on account table 10, current period 202601; the
-- table has one balanced common assist, Region (assistant data). Org 1 checks original amounts.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org 1');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'B1', 'Main book', '1');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (7, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fbegindate, fenddate) VALUES (202601, '202601', '2026-01-01', '2026-01-31'),
  (202602, '202602', '2026-02-01', '2026-02-28');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (10, 'T10', 'Chart');
INSERT INTO t_bd_comassistentry (fentryid, fid, fseq, fnumber, fname, fvaluesource, fisbalanced) VALUES
  (1001, 10, 1, 'CA01', 'Region', 'bos_assistantdata_detail', '1');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fcurperiodid, fstartperiodid, fbasecurrencyid) VALUES
  (5, 1, 1, 10, 202601, 202601, 7);
INSERT INTO t_gl_validateconfig (fid, forgid, foriamount) VALUES (1, 1, '1');
-- Assistant data: regions 31 North and 32 South, customer 51.
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fmasterid) VALUES (31, 'R1', 'North', 31), (32, 'R2', 'South', 32),
  (51, 'C1', 'Acme', 51);
-- Account types 41 asset, 44 profit and loss ('4'). Accounts: 1001 cash, 1122 receivable (reconciled,
-- customer f1 required), 2202 payable, 6001 revenue.
INSERT INTO t_bd_accounttype (fid, fnumber, faccounttype) VALUES (41, 'T1', '1'), (44, 'T4', '4');
INSERT INTO t_bd_asstacttype (fid, fnumber, fname, fflexfield, fvaluesource) VALUES (71, 'A1', 'Customer', 'f1', 'bos_assistantdata_detail');
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttypeid, fiscash, faccheck, fisleaf, fenable) VALUES
  (11, '1001', 'Cash', 11, 41, '1', '0', '1', '1'), (12, '1122', 'Receivable', 12, 41, '0', '1', '1', '1'),
  (22, '2202', 'Payable', 22, 41, '0', '0', '1', '1'), (61, '6001', 'Revenue', 61, 44, '0', '0', '1', '1');
-- Receivable 1122 ended its reciprocal initialization in 202601.
INSERT INTO t_gl_reciprocalstate (fid, forgid, fbooktypeid, faccountid, fendinitperiodid) VALUES (1, 1, 1, 12, 202601);
-- Voucher types: 1 general; 2 receipt, whose debit side must have an account under 1001.
INSERT INTO t_gl_vouchertype (fid, fnumber, fname, fenable) VALUES (1, 'GEN', 'General', '1'), (2, 'RCV', 'Receipt', '1');
INSERT INTO t_gl_vouchertypecontrol (fentryid, fid, fseq, fdc, faccountid, fmust) VALUES (21, 2, 1, '1', 11, '1');
INSERT INTO t_bd_accountcheckitem (fentryid, fid, fseq, fasstactitemid, fisrequire) VALUES (121, 12, 1, 71, '1');
-- Cash-flow items: 81 an operating inflow, 82 a supplementary item.
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fmasterid, fcreateorgid, fdirection, fisdealactivity) VALUES
  (81, 'CF01', 'Sales receipts', 81, 1, 'i', '1'), (82, 'CF91', 'Profit adjustments', 82, 1, 'i', '0');
-- Assist groups: 201 customer 51; 202 customer 59, which does not exist.
INSERT INTO t_gl_assist (fid, fvalue) VALUES (201, '{"f1":51}'), (202, '{"f1":59}');
-- V1 balances; V2 balances in total but not per region; V3 lacks the receivable's customer; V4 was
-- moved to 202602 after its receivable entry, stored in 202601, was written off. V5, a receipt,
-- debits no cash account, has an entry without a description, and puts a cash-flow item on cash.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate, fbizdate, fbillstatus, fsourcetype, fvouchertypeid) VALUES
  (101, 'V1', 1, 1, 202601, '2026-01-15', '2026-01-15', 'A', '0', 1), (102, 'V2', 1, 1, 202601, '2026-01-15', '2026-01-15', 'A', '0', 1),
  (103, 'V3', 1, 1, 202601, '2026-01-15', '2026-01-15', 'A', '0', 1), (104, 'V4', 1, 1, 202602, '2026-02-10', '2026-01-20', 'A', '0', 1),
  (105, 'V5', 1, 1, 202601, '2026-01-15', '2026-01-15', 'A', '0', 2);
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fdescription, flocaldebit, foridebit, flocalcredit,
  foricredit, fcomassist1, fmaincfitemid, fmaincfamount, fassgrpid, fperiodid) VALUES
  (1011, 101, 1, 11, 7, 'Cash sale', 100, 100, 0, 0, 31, 0, 0, 0, 202601), (1012, 101, 2, 61, 7, 'Cash sale', 0, 0, 100, 100, 31, 81, 100, 0, 202601),
  (1021, 102, 1, 11, 7, 'Cash sale', 100, 100, 0, 0, 31, 0, 0, 0, 202601), (1022, 102, 2, 61, 7, 'Cash sale', 0, 0, 100, 100, 32, 81, 100, 0, 202601),
  (1031, 103, 1, 12, 7, 'Credit sale', 100, 100, 0, 0, 31, 0, 0, 0, 202601), (1032, 103, 2, 61, 7, 'Credit sale', 0, 0, 100, 100, 31, 0, 0, 0, 202601),
  (1041, 104, 1, 12, 7, 'Credit sale', 50, 50, 0, 0, 31, 0, 0, 201, 202601), (1042, 104, 2, 61, 7, 'Credit sale', 0, 0, 50, 50, 31, 0, 0, 0, 202602),
  (1051, 105, 1, 22, 7, '', 30, 30, 0, 0, 31, 0, 0, 0, 202601), (1052, 105, 2, 11, 7, 'Refund', 0, 0, 30, 30, 31, 81, 30, 0, 202601);
INSERT INTO t_gl_acccurrent (fid, fvchentryid, fstatus) VALUES (1, 1041, '1');
