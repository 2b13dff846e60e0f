-- The common-assist voucher list. Account table 20 has Region, 10 Region and Employee, 30 Department.
-- Org 1 keeps a book of type 1 (B1) on table 20; org 2 books of type 1 on table 10 and of type 2 (B2)
-- on table 30. User 7 may view the vouchers of orgs 1 and 2.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One'), (2, 'O2', 'Org Two');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'B1', 'Main book', '1'), (2, 'B2', 'Second book', '2');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (10, 'T10', 'Region and employee'), (20, 'T20', 'Region'),
  (30, 'T30', 'Department');
INSERT INTO t_bd_comassistentry (fentryid, fid, fseq, fnumber, fname, fvaluesource, fisbalanced) VALUES
  (1001, 10, 1, 'CA01', 'Region', 'bos_assistantdata_detail', '1'), (1002, 10, 2, 'CA02', 'Employee', 'bos_user', '0'),
  (2001, 20, 1, 'CA01', 'Region', 'bos_assistantdata_detail', '1'), (3001, 30, 1, 'CA03', 'Department', 'bos_org', '0');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid) VALUES (101, 1, 1, 20), (102, 2, 1, 10), (103, 2, 2, 30);
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fmasterid) VALUES (31, 'A1', 'Region A', 31), (32, 'A2', 'Region B', 32);
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (41, 'U41', 'Ann');
INSERT INTO t_perm_grant (fid, fuserid, forgid, fentity, fpermitem) VALUES (1, 7, 1, 'gl_voucher', 'view'),
  (2, 7, 2, 'gl_voucher', 'view');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fbillno) VALUES (501, 1, 1, 'V1'), (502, 2, 1, 'V2'), (503, 2, 2, 'V3');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcomassist1, fcomassist2, flocaldebit) VALUES (5011, 501, 1, 31, 0, 100),
  (5021, 502, 1, 31, 41, 200), (5022, 502, 2, 32, 41, 50), (5031, 503, 1, 1, 0, 70);
