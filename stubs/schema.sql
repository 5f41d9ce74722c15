-- Stand-in for the push platform's device tables: the columns that the test tool's seeders
-- (test/micesoft/data/DBWrapper.java) and the stand-in server use.
CREATE DATABASE IF NOT EXISTS minerva2 CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;

CREATE TABLE IF NOT EXISTS minerva2.devices (
  service_id      VARCHAR(64)  NOT NULL,
  device_reg_id   VARCHAR(64)  NOT NULL,
  reg_time        BIGINT       NOT NULL,
  device_type     INT          NOT NULL,
  state           INT          NOT NULL,
  device_reg_name VARCHAR(128) NULL,
  device_token    VARCHAR(255) NULL,
  mac_address     VARCHAR(64)  NULL,
  device_id       VARCHAR(64)  NULL,
  PRIMARY KEY (service_id, device_reg_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS minerva2.device_group (
  service_id     VARCHAR(64)  NOT NULL,
  device_grp_id  VARCHAR(64)  NOT NULL,
  server_reg_id  VARCHAR(64)  NOT NULL,
  grp_name       VARCHAR(128) NOT NULL,
  reg_time       BIGINT       NOT NULL,
  last_used_time BIGINT       NOT NULL,
  PRIMARY KEY (service_id, device_grp_id)
) ENGINE=InnoDB;

-- no key to devices: the group seeder names devices that the device seeder does not add
CREATE TABLE IF NOT EXISTS minerva2.device_group_element (
  service_id    VARCHAR(64) NOT NULL,
  device_grp_id VARCHAR(64) NOT NULL,
  device_reg_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (service_id, device_grp_id, device_reg_id)
) ENGINE=InnoDB;
