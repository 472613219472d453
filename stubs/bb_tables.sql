-- Stand-in for the Blackboard tables that the project reads (see README). The stand-in
-- ConnectionManager creates them in an empty database, before the project's schema.
CREATE TABLE users (
	pk1 NUMBER PRIMARY KEY,
	user_id VARCHAR2(50) NOT NULL,
	firstname VARCHAR2(100),
	lastname VARCHAR2(100),
	email VARCHAR2(100),
	row_status NUMBER DEFAULT 0 NOT NULL
);
CREATE TABLE course_main (
	pk1 NUMBER PRIMARY KEY,
	course_id VARCHAR2(100) NOT NULL,
	row_status NUMBER DEFAULT 0 NOT NULL
);
CREATE TABLE course_users (
	users_pk1 NUMBER NOT NULL,
	crsmain_pk1 NUMBER NOT NULL,
	row_status NUMBER DEFAULT 0 NOT NULL
);
