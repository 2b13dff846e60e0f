-- Accounts: 1001 in two versions sharing master id 11 (the master version's id is its masterid), and 2202.
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid) VALUES (11, '1001', 'Cash', 11);
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid) VALUES (12, '1001', 'Cash', 11);
INSERT INTO t_bd_account (fid, fnumber, fname, fmasterid) VALUES (21, '2202', 'Payables', 21);
INSERT INTO t_bas_assistantdata_detail (fid, fnumber, fname, fmasterid) VALUES (31, 'A1', 'Region A', 31);
