-- The test tool's own table of sample messages (test/micesoft/data/DBWrapper.java).
CREATE DATABASE IF NOT EXISTS micesoft_test CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS micesoft_test.test_msg (
  msg_id       VARCHAR(64)  NOT NULL,
  msg_data     TEXT         NOT NULL,
  inst_t       BIGINT       NOT NULL,
  ro_device_id VARCHAR(64)  NOT NULL,
  device_os    INT          NOT NULL,
  is_sent      CHAR(1)      NOT NULL DEFAULT 'N',
  send_t       BIGINT       NULL,
  ro_msg_id    VARCHAR(128) NULL,
  is_track     CHAR(1)      NOT NULL DEFAULT 'N',
  ro_state     INT          NULL,
  mice_state   INT          NULL,
  noti_t       BIGINT       NULL,
  read_t       BIGINT       NULL,
  PRIMARY KEY (msg_id)
) ENGINE=InnoDB;
