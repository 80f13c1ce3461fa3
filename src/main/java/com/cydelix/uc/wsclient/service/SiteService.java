/*
 * Loads a Site by id through a new SiteDao for each call, passing any IOException to the caller.
 */
package com.cydelix.uc.wsclient.service;

import com.cydelix.uc.wsclient.dao.SiteDao;
import com.cydelix.uc.wsclient.model.Site;

import java.io.IOException;

public class SiteService {
	public static Site getSite(String siteId) throws IOException {
		SiteDao siteDao = new SiteDao();
		return siteDao.getSite(siteId);
	}
}
