-- Data checks: org 1, book type 2, book 5 from period 202601 to its current period 202602.
-- Each of the three checks finds a fault (see the comments).
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org 1');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (2, 'B1', 'Main book', '1');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (7, 'CNY', 'Yuan');
INSERT INTO t_bd_period (fid, fnumber, fname) VALUES (202601, '202601', '2026-1'), (202602, '202602', '2026-2'), (202603, '202603', '2026-3');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, fstartperiodid, fcurperiodid, fbasecurrencyid) VALUES (5, 1, 2, 202601, 202602, 7);
-- Account types: 41 asset, 44 profit and loss ('4'); account 11 is a cash account.
INSERT INTO t_bd_accounttype (fid, fnumber, faccounttype) VALUES (41, 'T1', '1'), (44, 'T4', '4');
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid, faccounttypeid, fiscash) VALUES (11, '1001', 'Cash', 11, 41, '1'), (61, '6001', 'Revenue', 61, 44, '0');
-- Cash-flow items of org 1: 81 without assists, 82 the profit item, 83 with required assists f1 and f2.
INSERT INTO t_bd_asstacttype (fid, fnumber, fflexfield) VALUES (71, 'A1', 'f1'), (72, 'A2', 'f2');
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fmasterid, fcreateorgid, fisprefit, fisassist) VALUES
  (81, 'CF01', 'Sales receipts', 81, 1, '0', '0'), (82, 'CF99', 'Net profit', 82, 1, '1', '0'), (83, 'CF02', 'Other receipts', 83, 1, '0', '1');
INSERT INTO t_gl_cashflowitemassist (fentryid, fid, fseq, fasstypeid, fisrequire) VALUES (831, 83, 1, 71, '1'), (832, 83, 2, 72, '1');
-- Assist groups: 201 holds f1 only, 202 holds f1 and f2.
INSERT INTO t_gl_assist (fid) VALUES (200), (201), (202);
INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield, fassval) VALUES (1, 201, 'f1', 1), (2, 202, 'f1', 1), (3, 202, 'f2', 2);
-- V1 (202602): cash 50 against revenue 50, the revenue entry on item 81.
-- V2 (202601): cash 10 against revenue 10, the cash entry on item 81 (the cash account check fails).
-- V3 (202603, saved): 1031 carries an assist group on item 81 (the first cash-flow assist check fails),
-- 1032 lacks f2 of item 83 (the second), 1033 is complete.
INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbillstatus, fsourcetype) VALUES
  (101, 'V1', 1, 2, 202602, 'C', '0'), (102, 'V2', 1, 2, 202601, 'C', '0'), (103, 'V3', 1, 2, 202603, 'A', '0');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, flocaldebit, flocalcredit, fmaincfitemid, fmaincfassgrpid, fmaincfamount) VALUES
  (1011, 101, 1, 11, 50, 0, 0, 0, 0), (1012, 101, 2, 61, 0, 50, 81, 0, 50),
  (1021, 102, 1, 11, 10, 0, 81, 0, 10), (1022, 102, 2, 61, 0, 10, 0, 0, 0),
  (1031, 103, 1, 61, 0, 5, 81, 200, 5), (1032, 103, 2, 61, 0, 5, 83, 201, 5), (1033, 103, 3, 61, 0, 5, 83, 202, 5);
-- Balances of cash: 202602 opens at 90 but 202601 closed at 100.
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid, fbeginlocal, fendlocal) VALUES
  (1, 1, 2, 202601, 11, 7, 0, 100), (2, 1, 2, 202602, 11, 7, 90, 140);
-- Cash-flow balances of 202602: item 81 matches V1 (50); the profit item holds 40, V1's profit is 50.
INSERT INTO t_gl_cashflow (fid, forgid, fbooktypeid, fperiodid, fcfitemid, fcurrencyid, famount) VALUES
  (91, 1, 2, 202602, 81, 7, 50), (92, 1, 2, 202602, 82, 7, 40);
-- A preset cash-flow entry on account 99, which does not exist (the third cash-flow assist check fails).
INSERT INTO t_gl_cashflowpresetitem (fid) VALUES (301);
INSERT INTO t_gl_presetcfentry (fentryid, fid, faccountid) VALUES (311, 301, 99);
