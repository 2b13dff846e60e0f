-- Makes the repair of row 8 fail at its last step: its account may not become 11.
ALTER TABLE t_gl_acccurrent ADD CONSTRAINT c_acccurrent_8 CHECK (faccountid <> 11 OR fid <> 8);
