-- Assist groups, one row per flex field: 101 customer 501 + dept 601, 102 customer 501 + dept 602,
-- 103 customer 502 + dept 601, 104 customer 502 alone.
INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield, fassval) VALUES (1, 101, 'customer', 501), (2, 101, 'dept', 601),
  (3, 102, 'customer', 501), (4, 102, 'dept', 602), (5, 103, 'customer', 502), (6, 103, 'dept', 601), (7, 104, 'customer', 502);
