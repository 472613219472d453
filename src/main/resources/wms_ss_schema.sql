-- Schema of the slot signup tables, in Oracle DDL. Rows are never removed: deleting one sets
-- deleted to 'Y', and the _nd views show the rows not deleted.
CREATE SEQUENCE wms_ss_ids START WITH 1 INCREMENT BY 1;

CREATE TABLE wms_ss_framework (
	ss_framework_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	owner_user_pk1 NUMBER,
	ss_group_id NUMBER,
	name VARCHAR2(64),
	description VARCHAR2(255),
	max_total_slots_per_user NUMBER,
	max_pending_slots_per_user NUMBER,
	change_alert_owner_flag CHAR(1),
	imminent_alert_owner_flag CHAR(1),
	signup_deadline DATE,
	ss_resource VARCHAR2(64),
	ss_location VARCHAR2(64)
);

CREATE TABLE wms_ss_block (
	ss_block_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	owner_user_pk1 NUMBER,
	ss_framework_id NUMBER,
	ss_block_set_id NUMBER,
	start_datetime DATE,
	end_datetime DATE,
	max_slots NUMBER,
	admin_comment VARCHAR2(4000)
);

CREATE TABLE wms_ss_slot (
	ss_slot_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	updated_by_user_pk1 NUMBER,
	ss_block_id NUMBER,
	user_pk1 NUMBER,
	admin_comment VARCHAR2(4000)
);

CREATE TABLE wms_ss_group (
	ss_group_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	owner_user_pk1 NUMBER,
	name VARCHAR2(64),
	description VARCHAR2(255),
	max_total_slots_per_user NUMBER,
	max_pending_slots_per_user NUMBER,
	is_default CHAR(1) DEFAULT 'N' NOT NULL
);

CREATE TABLE wms_ss_access (
	ss_access_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	owner_user_pk1 NUMBER,
	ss_framework_id NUMBER,
	allowed_pk1 NUMBER,
	access_category VARCHAR2(16)
);

CREATE TABLE wms_ss_admin (
	ss_admin_id NUMBER PRIMARY KEY,
	date_created DATE,
	date_updated DATE,
	deleted CHAR(1) DEFAULT 'N' NOT NULL,
	ss_framework_id NUMBER,
	admin_user_pk NUMBER,
	granted_by_user_pk NUMBER
);

CREATE VIEW wms_ss_vw_framework_nd AS SELECT * FROM wms_ss_framework WHERE deleted = 'N';
CREATE VIEW wms_ss_vw_block_nd AS SELECT * FROM wms_ss_block WHERE deleted = 'N';
CREATE VIEW wms_ss_vw_slot_nd AS SELECT * FROM wms_ss_slot WHERE deleted = 'N';
CREATE VIEW wms_ss_vw_group_nd AS SELECT * FROM wms_ss_group WHERE deleted = 'N';
CREATE VIEW wms_ss_vw_admin_nd AS SELECT * FROM wms_ss_admin WHERE deleted = 'N';

-- Each block not deleted, with block_usage, the number of its signups not deleted.
CREATE VIEW wms_ss_vw_block_use AS
	SELECT ssblock.*,
		(SELECT count(ssslot.ss_slot_id) FROM wms_ss_vw_slot_nd ssslot
			WHERE ssslot.ss_block_id = ssblock.ss_block_id) AS block_usage
	FROM wms_ss_vw_block_nd ssblock;
