-- yuntie.db: run by DbHelperSQLite before it creates appinfo_time, auto_mode and part_treatment
-- 使用记录（onUpgrade 删除后重建）
CREATE TABLE user_record(_id INTEGER PRIMARY KEY AUTOINCREMENT,
user_id TEXT,part_id TEXT,sick_id TEXT,acu_id TEXT,gear TEXT,battery TEXT,mac TEXT,
start_time TEXT,end_time TEXT);
