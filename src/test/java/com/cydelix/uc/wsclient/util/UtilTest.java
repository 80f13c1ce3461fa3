/*
 * Checks the utilities: unwrapping a SOAP reply to the text of its out element, pinyin initials,
 * reading a GBK init file, and loading the site settings from the database. The last test deletes
 * the site row and then writes it back through TestServers.settings, so later tests still find it.
 */
package com.cydelix.uc.wsclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydelix.uc.wsclient.TestServers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.xml.sax.SAXException;

public class UtilTest {
	@Test
	public void webServiceReplyIsUnwrapped() {
		// The out element carries a namespace prefix and an escaped ampersand; SaxHandlerService
		// matches it by local name, and the parser unescapes the text.
		String reply = "<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns1:getEmpResponse xmlns:ns1=\"OrgEmpService\"><ns1:out>[{\"name\":\"A &amp; B\"}]</ns1:out></ns1:getEmpResponse>"
				+ "</soap:Body></soap:Envelope>";
		assertEquals("[{\"name\":\"A & B\"}]", HttpRequestUtil.WebServiceResponseToString(reply));
		assertEquals("A & B", HttpRequestUtil.WebServiceResponseToJsonArray(reply).get(0).getAsJsonObject().get("name").getAsString());
		try {
			// An unclosed root element is a SAX error, which comes back as an
			// IllegalArgumentException with the SAXException as its cause.
			HttpRequestUtil.WebServiceResponseToString("<soap:Envelope>");
			throw new AssertionError("a malformed reply must fail");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getCause() instanceof SAXException);
		}
	}

	@Test
	public void firstSpellTakesPinyinInitialsAndKeepsOtherCharacters() {
		// Each Han character gives the first letter of its pinyin in lower case; A and 1 have no
		// pinyin and are kept as they are.
		assertEquals("hdqA1", PingYinUtil.getFirstSpell("华东区A1"));
	}

	@Test
	public void initDataIsReadFromConfUnderRunPathInItsEncoding() throws Exception {
		File file = new File(FileUtil.getRunPath(), "conf/gbk_departments.json");
		file.getParentFile().mkdirs();
		// The file is written in GBK, so it reads back intact only if that charset is passed
		// through to the reader.
		Files.write(file.toPath(), "[{\"deptname\":\"华东区\"}]".getBytes(Charset.forName("GBK")));
		assertEquals("[{\"deptname\":\"华东区\"}]", FileUtil.loadInitData("gbk_departments.json", "GBK"));
	}

	@Test
	public void applicationPropertiesTakeTheSiteFromTheDatabase() throws Exception {
		// The site row's customer_code and root_organization_id become the customerCode and
		// rootOrganizationId properties.
		TestServers.execute("REPLACE INTO site (site_id, customer_code, root_organization_id) VALUES (?, ?, ?)", "1", "ACME", "7");
		Properties properties = FileUtil.loadApplicationProperties();
		assertEquals("ACME", properties.getProperty("customerCode"));
		assertEquals("7", properties.getProperty("rootOrganizationId"));

		TestServers.execute("DELETE FROM site WHERE site_id = ?", "1");
		try {
			// With site 1 deleted, loading the settings must throw an IOException.
			FileUtil.loadApplicationProperties();
			throw new AssertionError("a missing site must fail");
		} catch (IOException e) {
			// expected
		}
		// Writes the HOAU site row back for the tests that follow.
		TestServers.settings();
	}
}
