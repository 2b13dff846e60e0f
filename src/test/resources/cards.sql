-- Home cards. Org 1 keeps a book of the main type B1 (current period 202603) and one of B2; org 2 a
-- B1 book without vouchers. Vouchers 601-606 are of org 1's B1 book and period: source type 0
-- (manual) or another, created by user 7 or 8, status A/B/C, review flag a/b/c, 606 posted. 607 is
-- of period 202602, 608 of book type B2. In org 1, user 7 holds two voucher permissions, submit
-- (804f6478000000ac) and post (/KT1KPHCT41P); user 8 also holds audit and check.
INSERT INTO t_org_org (fid, fnumber, fname) VALUES (1, 'O1', 'Org One'), (2, 'O2', 'Org Two');
INSERT INTO t_bd_accountbookstype (fid, fnumber, fname, faccounttype) VALUES (1, 'B1', 'Main book', '1'), (2, 'B2', 'Second book', '2');
INSERT INTO t_bd_period (fid, fnumber, fbegindate, fenddate) VALUES (202602, '2026-02', '2026-02-01', '2026-02-28'),
  (202603, '2026-03', '2026-03-01', '2026-03-31');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, fcurperiodid) VALUES (101, 1, 1, 202603), (102, 1, 2, 202603),
  (103, 2, 1, 202603);
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (7, 'U7', 'Ann'), (8, 'U8', 'Bob');
INSERT INTO t_perm_grant (fid, fuserid, forgid, fentity, fpermitem) VALUES (1, 7, 1, 'gl_voucher', '804f6478000000ac'),
  (2, 7, 1, 'gl_voucher', '/KT1KPHCT41P'), (3, 8, 1, 'gl_voucher', '804f6478000000ac'), (4, 8, 1, 'gl_voucher', '47162f66000000ac'),
  (5, 8, 1, 'gl_voucher', '/KT3DYXQC54Y'), (6, 8, 1, 'gl_voucher', '/KT1KPHCT41P');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fbillno, fsourcetype, fcreatorid, fbillstatus, fischeck, fispost) VALUES
  (601, 1, 1, 202603, 'V1', '0', 7, 'A', 'a', '0'), (602, 1, 1, 202603, 'V2', '1', 7, 'B', 'a', '0'),
  (603, 1, 1, 202603, 'V3', '2', 8, 'B', 'b', '0'), (604, 1, 1, 202603, 'V4', '1', 8, 'C', 'b', '0'),
  (605, 1, 1, 202603, 'V5', '3', 7, 'C', 'c', '0'), (606, 1, 1, 202603, 'V6', '0', 8, 'C', 'c', '1'),
  (607, 1, 1, 202602, 'V7', '1', 7, 'A', 'a', '0'), (608, 1, 2, 202603, 'V8', '1', 7, 'A', 'a', '0');
