-- Tables read by com.lordanix (ISDNSegment, BlackUserList, SmsBlackUserList, MmsBlackUserList).
CREATE TABLE IF NOT EXISTS T_SYS_AREA_INFO (
	area_code varchar(10) PRIMARY KEY,
	area_name varchar(50),
	province_name varchar(50)
);
CREATE TABLE IF NOT EXISTS t_sys_segment (
	segment_code varchar(21) PRIMARY KEY,
	area_code varchar(10),
	mmsc_id varchar(20),
	operator_code varchar(10)
);
CREATE TABLE IF NOT EXISTS t_sys_black_user (
	terminal_id varchar(21),
	lev_tag int
);
CREATE TABLE IF NOT EXISTS t_sys_black_user_mms (
	terminal_id varchar(21),
	lev_tag int
);
