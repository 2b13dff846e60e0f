-- Common assists. Account table 10 has Region (balanced; assistant data) and Employee (users), 20 has
-- Region, 30 has Department (orgs), 40 none. Orgs 1, 2, 3 keep books of type 1 on tables 10, 20, 30.
-- In org view 10, org 100 is above orgs 1 and 2, and org 2 above org 3. User 7 may view the vouchers
-- of orgs 1 and 2. Voucher 501 (org 1) and 503 (org 3) carry assist values.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One'), (2, 'O2', 'Org Two'), (3, 'O3', 'Org Three'),
  (100, 'G', 'Group');
INSERT INTO t_org_structure (fid, forgid, fparentid, fviewid) VALUES (1, 1, 100, 10), (2, 2, 100, 10), (3, 3, 2, 10);
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'B1', 'Main book');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (10, 'T10', 'Region and employee'), (20, 'T20', 'Region'),
  (30, 'T30', 'Department'), (40, 'T40', 'None');
INSERT INTO t_bd_comassistentry (fentryid, fid, fseq, fnumber, fname, fvaluesource, fisbalanced) VALUES
  (1001, 10, 1, 'CA01', 'Region', 'bos_assistantdata_detail', '1'), (1002, 10, 2, 'CA02', 'Employee', 'bos_user', '0'),
  (2001, 20, 1, 'CA01', 'Region', 'bos_assistantdata_detail', '1'), (3001, 30, 1, 'CA03', 'Department', 'bos_org', '0');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid) VALUES (101, 1, 1, 10), (102, 2, 1, 20), (103, 3, 1, 30);
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fmasterid) VALUES (31, 'A1', 'Region A', 31);
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (41, 'U41', 'Ann');
INSERT INTO t_perm_grant (fid, fuserid, forgid, fentity, fpermitem) VALUES (1, 7, 1, 'gl_voucher', 'view'),
  (2, 7, 2, 'gl_voucher', 'view');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fbillno) VALUES (501, 1, 1, 'V1'), (503, 3, 1, 'V3');
INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, fcomassist1, fcomassist2) VALUES (5011, 501, 1, 31, 41), (5031, 503, 1, 2, 0);
