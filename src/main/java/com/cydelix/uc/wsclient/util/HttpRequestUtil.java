package com.cydelix.uc.wsclient.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydelix.uc.wsclient.SaxHandlerService;
import com.cydelix.uc.wsclient.model.HttpHeader;
import com.cydelix.uc.wsclient.model.ResponseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.log4j.Logger;
import org.springframework.util.StopWatch;
import org.xml.sax.InputSource;

/**
 * 
 * http util EN: http client utility.
 */
public class HttpRequestUtil {

	final static Logger logger = Logger.getLogger(HttpRequestUtil.class);

	/**
	 * Send request to URL.
	 * 
	 * @param url
	 *            Request url
	 * @return The response result of the url.
	 */
	public static ResponseResult getResponse(String url) {

		CloseableHttpClient httpClient = HttpClients.createDefault();
		ResponseResult result = new ResponseResult();
		String message = null;

		try {

			HttpGet getRequest = new HttpGet(url);

			// A new client per call; the finally block closes it even when the request fails.
			HttpResponse response = httpClient.execute(getRequest);

			InputStream stream = response.getEntity().getContent();
			message = IOUtils.toString(stream, "UTF-8");
			result.setStatusCode(response.getStatusLine().getStatusCode());
			result.setResponse(message);

			// 404 is only logged and returns normally; any other non-200 code throws, but the
			// catch below only logs it, so the caller still gets the status code and body already
			// set.
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 404) {
				logger.info("HTTP status code : " + statusCode + ", url:" + url);
			} else if (statusCode != 200) {
				throw new RuntimeException(
						"Failed : HTTP error code : " + response.getStatusLine().getStatusCode() + ", url:" + url);
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			logger.error(e);

		} catch (IOException e) {

			e.printStackTrace();
			logger.error(e);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			}
		}

		// On a network error the result is returned with no status code or body set.
		return result;
	}

	/**
	 * Send request to URL, use "application/json" as message's content type.
	 * 
	 * @param url
	 *            Request url
	 * @param method
	 *            Request type: get, post, put or delete.
	 * @param headers
	 *            Request headers.
	 * @param body
	 *            Request body, not required for type get and delete.
	 * @return The response result of the url.
	 */
	public static ResponseResult sendRequest(String url, String method, List<HttpHeader> headers, String body) {

		return sendRequest(url, method, headers, body, true);
	}

	/**
	 * Send request to URL.
	 * 
	 * @param url
	 *            Request url.
	 * @param method
	 *            Request type: get, post, put or delete.
	 * @param headers
	 *            Request headers.
	 * @param body
	 *            Request body, not required for type get and delete.
	 * @param isJsonBody
	 *            Boolean, Is the body data json format.
	 * @return The response result of the url.
	 */
	public static ResponseResult sendRequest(String url, String method, List<HttpHeader> headers, String body,
			boolean isJsonBody) {
		
		// get, post, put or delete
		boolean isDelete = "delete".equalsIgnoreCase(method);
		boolean isPost = "post".equalsIgnoreCase(method);
		boolean isPut = "put".equalsIgnoreCase(method);

		HttpRequestBase request = null;

		// Only post and put carry a body; any method other than post, put or delete is sent as
		// GET.
		if (isPost || isPut) {
			// create HttpPost or HttpPut
			HttpEntityEnclosingRequestBase requestBase = isPost ? new HttpPost(url) : new HttpPut(url);

			// Set request body
			if (body != null && !"".equals(body)) {
				// The body is always encoded as UTF-8, whatever isJsonBody says.
				StringEntity params = new StringEntity(body, "UTF-8");
				if (isJsonBody) {
					params.setContentType(new BasicHeader("Content-Type", "application/json"));
				}
				requestBase.setEntity(params);
			}

			request = requestBase;
		} else {
			// get or delete
			request = isDelete ? new HttpDelete(url) : new HttpGet(url);
		}
		
		// Set request headers
		if (headers != null) {
			for (HttpHeader header : headers) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}

		CloseableHttpClient httpClient = HttpClients.createDefault();
		ResponseResult result = new ResponseResult();
		String message = null;

		try {
			// Send request
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			result.setStatusCode(statusCode);

			// A 204 response has no entity to read, so the response text stays unset.
			if (statusCode != 204) {
				// Read response
				InputStream stream = response.getEntity().getContent();
				message = IOUtils.toString(stream, "UTF-8");
				result.setResponse(message);
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			logger.error(e);

		} catch (IOException e) {

			e.printStackTrace();
			logger.error(e);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			}
		}

		return result;
	}

	/**
	 * Convert WebService response to JsonArray.
	 *
	 * @param response
	 *            WebService response.
	 * @return JsonArray instance
	 */
	public static JsonArray WebServiceResponseToJsonArray(String response) {

		String wsResponse = WebServiceResponseToString(response);

		JsonParser parser = new JsonParser();
		JsonElement elem = parser.parse(wsResponse);
		// Throws if the unwrapped text is not a JSON array.
		return elem.getAsJsonArray();
	}

	/**
	 * Convert WebService response to String.
	 *
	 * @param response
	 *            WebService response.
	 * @return JsonArray String
	 */
	public static String WebServiceResponseToString(String response) {

		StopWatch watch = new StopWatch();
		watch.start();

		StringBuilder builder = null;
		try {
			SaxHandlerService sax = new SaxHandlerService();
			// The SAX handler pulls the JSON text out of the XML envelope of the web service
			// reply.
			builder = sax.getResult(new InputSource(new StringReader(response)));
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
			throw new IllegalArgumentException("Web service response cannot be parsed.", e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw new IllegalArgumentException("Web service response cannot be parsed.", e);
		}

		watch.stop();

		return builder.toString();
	}

}
