/*
 * Prepares a request and hands it, with its listener, to a connection from ConnectFactory.
 * setRequest and setHttpCallBack must both run before execute.
 */
package com.sysavan.http;

import com.sysavan.http.connect.ConnectFactory;
import com.sysavan.http.connect.IHttpUrlConnect;

public class StringHttpService implements IHttpService {

	private IHttpListener httpListener;
	private Request request;

	@Override
	public void setHttpCallBack(IHttpListener httpListener) {
		this.httpListener = httpListener;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;
		// The method must be non-null. For GET the body string becomes the query, e.g. "h/p" with
		// body "a=1" gives "h/p?a=1", and "h/p?x=2" gives "h/p?x=2&a=1".
		if (request.getMethod().equals("GET")) {
			String url = request.getUrl();
			url += url.contains("?") ? "&" : "?";
			url += request.getRequestBodyString();

			// A copy carries the query, so the caller's request keeps its URL for a second send.
			this.request = Request.create().setUrl(url).setMethod("GET").setReadTimeOut(request.getReadTimeOut())
					.setRequestType(request.getRequestType()).setDownloadFilePath(request.getDownloadFilePath());
		}

	}

	@Override
	public void execute() {
		IHttpUrlConnect httpConnect = ConnectFactory.getInstance()
				.createConnect(request, httpListener);
		httpConnect.connect();
	}

}
