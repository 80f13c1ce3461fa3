package com.cydelix.uc.wsclient.util;

import com.cydelix.uc.wsclient.model.Site;
import com.cydelix.uc.wsclient.service.SiteService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * 
 * File util EN: File utility for various purposes.
 */
public class FileUtil {
	final static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Load Application properties. 
	 * First step, load application properties, and then get site id.
	 * Second step, use site id to load site data, and retrieve customer code and root organization id.
	 * @return Application properties.
	 * @throws IOException
	 */
	public static Properties loadApplicationProperties() throws IOException {

		// Get application properties file
		Properties props = loadProperties("application.properties");

		// Get site id
		String siteId = props.getProperty("siteId");

		// Get site
		// The site lookup needs a siteId from application.properties; customerCode and
		// rootOrganizationId are derived from the site, not read from the file.
		Site site = SiteService.getSite(siteId);

		// Set customer code and root organization id
		props.setProperty("customerCode", site.getCustomerCode());
		props.setProperty("rootOrganizationId", site.getRootOrganizationId());

		return props;
	}

	/**
	 * Load DB properties.
	 * @return DB properties.
	 * @throws IOException
	 */
	public static Properties loadDatabaseProperties() throws IOException {
		return loadProperties("db.properties");
	}

	/**
	 * Load properties file.
	 * @param fileName
	 * @return Properties from file. 
	 * @throws IOException
	 */
	public static Properties loadProperties(String fileName) throws IOException {
		// Get application properties file
		Properties props = new Properties();
		// The stream is null when the file is found neither on the classpath nor under conf, and
		// props.load then fails on it.
		InputStream in = loadResourceFile(fileName);
		try (in) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Read init data, use default encoding: utf-8.
	 * @param fileName
	 * @return The content as string.
	 * @throws FileNotFoundException
	 */
	public static String loadInitData(String fileName) throws FileNotFoundException {
		return loadInitData(fileName, "UTF-8");
	}

	/**
	 * Read init data.
	 * @param fileName
	 * @param encoding e.g. gbk, utf-8...
	 * @return File content.
	 * @throws FileNotFoundException
	 */
	public static String loadInitData(String fileName, String encoding) throws FileNotFoundException {
		// On a read error the empty string is returned, so callers cannot tell a failed read from
		// an empty file.
		String response = "";
		InputStream in = loadResourceFile(fileName);

		try (in) {
			response = IOUtils.toString(in, encoding);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
		}

		return response;
	}

	/**
	 * Load resource file.
	 * @param fileName
	 * @return File content.
	 * @throws FileNotFoundException
	 */
	public static InputStream loadResourceFile(String fileName) throws FileNotFoundException{

		InputStream in = null;

		// The context class loader is tried first, so a file packed in the jar wins over one in
		// the external conf folder.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		URL internalURL = classLoader.getResource(fileName);

		if (internalURL == null) {
			String runPath = getRunPath();
			// Read resource file in external conf path.
			String path = runPath + "/conf/" + fileName;
			File file = new File(path);
			if (file.exists()) {
				logger.info("Resource file: " + fileName + " exists in: " + path);
				in = new FileInputStream(file);
			}
			else {
				logger.error("Resource file: " + fileName + " not exists in " + path + " or in jar.");
			}
		}
		else {
			// Read resource file in jar
			logger.info("Resource file: " + fileName + " exists in jar.");
			in = classLoader.getResourceAsStream(fileName);
		}

		// The caller owns the returned stream and must close it.
		return in;
	}

	/**
	 * Get run path.
	 * @return The decoded absolute run path.
	 */
	public static String getRunPath() {

		URL url = FileUtil.class.getProtectionDomain().getCodeSource().getLocation();
		String filePath = null;
		try {
			// The code source path is URL-encoded, so spaces and non-ASCII folder names need
			// decoding, e.g. %20 becomes a space.
			filePath = URLDecoder.decode(url.getPath(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For a jar, the file name is cut off to keep its folder; for a classes directory the path
		// is used as is.
		if (filePath.endsWith(".jar")) {
			// get run path of jar
			filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
		}

		File file = new File(filePath);
		filePath = file.getAbsolutePath();

		return filePath;
	}

	/**
	 * Set the log4j file appender dir path.
	 * @param rootLogger
	 */
	public static void setLogPath(Logger rootLogger) {

	    DailyRollingFileAppender appender = null;
	    
		// When several DailyRollingFileAppender instances exist, the last one found is the one
		// changed.
		Enumeration appenders = rootLogger.getAllAppenders(); 
		while (appenders.hasMoreElements()) { 
		    //Filter out DailyRollingFileAppender
		    Appender currAppender = (Appender)appenders.nextElement(); 
		    if(currAppender instanceof DailyRollingFileAppender) { 
		        appender = (DailyRollingFileAppender)currAppender; 
		    } 
		} 
		
		if(appender != null) {
			
			String runPath = getRunPath();
			String relativePath = "/logs/WSSync.log";
			String path = "";
			
			// A configured file name is kept but made relative to the run path, so an absolute
			// value is still prefixed.
			if (appender.getFile() != null && !"null".equals(appender.getFile())) {
				relativePath = appender.getFile();
			}
			
			// FIXME: $path has problem: /logs/WSSync.log
			path = runPath + "/" + relativePath;
			
			appender.setFile(path);
			// activateOptions must follow setFile so the appender reopens its file at the new
			// path.
			appender.activateOptions();

			System.out.println("Run path: " + runPath);
			System.out.println("DailyRollingFileAppender exists.");
			System.out.println("DailyRollingFileAppender path: " + path);
		} else {
			System.out.println("DailyRollingFileAppender not exists.");
		}
	}

}
