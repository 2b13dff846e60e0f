-- Bob renumbers voucher 504 from 0004 to 0003.
UPDATE t_gl_voucher SET fbillno = '0003' WHERE fid = 504;
INSERT INTO t_gl_voucherbreakpoint (fid, fvoucherid, fvoucherno, fadjusterid, fadjustdate, fisadjust) VALUES
  (1, 504, '0004', 42, LOCALTIMESTAMP, '1');
