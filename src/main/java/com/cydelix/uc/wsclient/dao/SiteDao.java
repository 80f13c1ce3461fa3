package com.cydelix.uc.wsclient.dao;

import com.cydelix.uc.wsclient.model.Site;
import com.cydelix.uc.wsclient.util.FileUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The site row supplies the customer code and root organization id of the application properties.
 */
public class SiteDao {
	/**
	 * Reads a site from the site table, over the connection that db.properties names.
	 * @param siteId
	 * @return The site.
	 * @throws IOException When the database fails or has no such site.
	 */
	public Site getSite(String siteId) throws IOException {
		// Every call reads db.properties and opens its own connection.
		Properties props = FileUtil.loadDatabaseProperties();
		String sql = "SELECT site_id, customer_code, root_organization_id FROM site WHERE site_id = ?";
		try (Connection connection = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, siteId);
			try (ResultSet resultSet = statement.executeQuery()) {
				// Only the first row is read; a missing site is an IOException, never null.
				if (!resultSet.next()) {
					throw new IOException("Site: " + siteId + " not exists in database.");
				}
				Site site = new Site();
				site.setSiteId(resultSet.getString("site_id"));
				site.setCustomerCode(resultSet.getString("customer_code"));
				site.setRootOrganizationId(resultSet.getString("root_organization_id"));
				return site;
			}
		} catch (SQLException e) {
			// SQL errors are wrapped so that callers handle a single exception type.
			throw new IOException(e);
		}
	}
}
