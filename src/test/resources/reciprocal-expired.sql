-- Entry 5013 gets a second current row, 9, created after row 6; its expired row 7 is the earliest.
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, fperiodid, facctableid, faccountid, fcurrencyid, flocalcurrencyid,
  famountfor, famountbalfor, famount, famountbal, fbizdate, fbiznum, fstatus, fvchentryid, fvoucherid, fcreatetime, funeffectivedate) VALUES
  (9, 1, 2, 202602, 10, 21, 7, 7, 40, 40, 40, 40, '2026-02-01', 'P2', '0', 5013, 501, '2026-02-03 09:00:00', '2999-12-31 00:00:00');
