/*
 * Writes one UploadTask as a row of upload_task, opening a JDBC connection from the db.properties
 * settings for each call; try-with-resources closes the connection and statement when the insert
 * ends.
 */
package com.cydelix.uc.wsclient.dao;

import com.cydelix.uc.wsclient.model.UploadTask;
import com.cydelix.uc.wsclient.util.FileUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class UploadTaskDao {
	/**
	 * Stores an upload task in the upload_task table, its value as JSON text.
	 * @param uploadTask
	 * @throws IOException When the database fails.
	 */
	public void addTask(UploadTask uploadTask) throws IOException {
		Properties props = FileUtil.loadDatabaseProperties();
		String sql = "INSERT INTO upload_task (type, status, version, value, create_time, update_time) VALUES (?, ?, ?, ?, ?, ?)";
		try (Connection connection = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setInt(1, uploadTask.getType());
			statement.setInt(2, uploadTask.getStatus());
			statement.setInt(3, uploadTask.getVersion());
			// The value must be set: its JSON text fills the value column, and a null value fails
			// here with a NullPointerException.
			statement.setString(4, uploadTask.getValue().toString());
			// Both times are whole seconds since the epoch, kept in int columns to match
			// UploadTask's int fields.
			statement.setInt(5, uploadTask.getCreateTime());
			statement.setInt(6, uploadTask.getUpdateTime());
			statement.executeUpdate();
		} catch (SQLException e) {
			// SQL errors are rethrown as IOException with the cause kept, so this method, like
			// SiteDao.getSite, declares only IOException.
			throw new IOException(e);
		}
	}
}
