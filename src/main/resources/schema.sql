-- Tables of the database that db.properties names.
CREATE TABLE IF NOT EXISTS site (
	site_id VARCHAR(32) NOT NULL PRIMARY KEY,
	customer_code VARCHAR(64) NOT NULL,
	root_organization_id VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS upload_task (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type INT NOT NULL,
	status INT NOT NULL,
	version INT NOT NULL,
	value MEDIUMTEXT NOT NULL,
	create_time INT NOT NULL,
	update_time INT NOT NULL
) DEFAULT CHARSET = utf8mb4;
