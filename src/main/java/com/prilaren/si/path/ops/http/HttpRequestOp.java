/*
 * Sends one HTTP or HTTPS request described by a config map and stores a response map at the
 * target path. The map looked up from the second parameter supplies url, method, optional
 * requestHeaders and optional requestBody stream. The code sets the method and default headers,
 * picks a streaming mode, copies the body out, then gathers status, message, headers and the
 * unread body stream. Connect, SSL handshake and unknown-host failures become an OpException
 * return value, and the path still receives the map with whatever entries were put before the
 * failure.
 */
package com.prilaren.si.path.ops.http;

import com.prilaren.si.errors.OpException;
import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class HttpRequestOp implements Command{

	/**
	 * Joins the values with the delimiter, so ["a", "b"] with ", " gives "a, b", and an empty list
	 * gives "".
	 */
	private String joinHeaderValues(List<String> list, String delim) {
		if(list.size() == 1) {
			return list.get(0);
		}
		StringBuilder sb = new StringBuilder();
		// True only before the first value, so no delimiter is written ahead of it.
		boolean loopOnce = true;
		for(String s : list)
		{
			if(!loopOnce)
				sb.append(delim);
			sb.append(s);
			loopOnce = false;
		}
		return sb.toString();
	}
	
	@Override
	public void execute(PathContext context, Object[] params) throws Exception {
		PathExpression path = (PathExpression)params[0];
		Map<String,Object> httpConfig= (Map<String,Object>)context.lookupExpression((PathExpression)params[1]);
		URL url;
		
		String sUrl = (String) httpConfig.get("url");
		String method = (String) httpConfig.get("method");
		Map<String,String> requestHeaders = (Map<String,String>)httpConfig.get("requestHeaders");
		InputStream requestBody = (InputStream)httpConfig.get("requestBody");
				
		url = new URL(sUrl);

		InputStream inputStream = null;
		HttpURLConnection con = null;
		
		HashMap<String,Object> responseMap = new HashMap<String,Object>();
		
		try {
			String protocol = url.getProtocol();
			if(protocol.equals("http")) {
				con = (HttpURLConnection) url.openConnection();
			} else if(protocol.equals("https")) {
				con = (HttpsURLConnection) url.openConnection();
			} else {
				// Not caught by the handlers below, so a scheme such as ftp escapes the method as
				// an exception.
				throw new Exception("Unknown protocol");
			}

			con.setRequestMethod(method);
			
			con.setRequestProperty("User-Agent", "PrilaRenSI/Android");
			
			if(method.equals("POST") || method.equals("PUT")) {
				// Only these two spellings of the header name count as set by the caller.
				if(requestHeaders == null || !(requestHeaders.containsKey("Content-Type") || requestHeaders.containsKey("content-type"))) {
					//empty content type unless the caller set one
					con.setRequestProperty("Content-Type", "");
				}
			}
			if(requestBody != null) {
				if(requestHeaders != null && (requestHeaders.containsKey("Content-Length") || requestHeaders.containsKey("content-length"))) {
					// The streaming mode must be chosen before the output stream is opened; a
					// non-numeric Content-Length fails in parseInt.
					con.setFixedLengthStreamingMode(Integer.parseInt(requestHeaders.containsKey("Content-Length") ? requestHeaders.get("Content-Length") : requestHeaders.get("content-length")));
				} else {
					//length unknown, so the body is streamed in chunks
					con.setChunkedStreamingMode(0);
				}					
			} else if (method.equals("PUT") || method.equals("POST")) {
				// POST or PUT without a body still sends an empty body with length 0.
				requestBody = new ByteArrayInputStream(new byte[] {});
				con.setFixedLengthStreamingMode(0);
			}
			
			if(requestHeaders != null) {
				for(Map.Entry<String, String> entry : requestHeaders.entrySet()) {
					// addRequestProperty appends rather than replaces, so a caller User-Agent sits
					// beside the fixed one.
					con.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			if(requestBody != null) {
				if(!(requestBody instanceof BufferedInputStream)) {
					requestBody = new BufferedInputStream(requestBody);
				}
				con.setDoOutput(true);
				
				OutputStream os = con.getOutputStream();
				byte[] buffer = new byte[1024 * 1024];
				int readBytes;
				while((readBytes = requestBody.read(buffer, 0, buffer.length)) != -1) {
					os.write(buffer, 0, readBytes);
				}
				requestBody.close();
			}
					
			try {
				inputStream = new BufferedInputStream(con.getInputStream());
			}catch(IOException e) {
				//error responses deliver their body on the error stream
				inputStream = con.getErrorStream();
			}
				
			HashMap<String,String> responseHeaders = new HashMap<String,String>();
			
			// HttpURLConnection reports the status line under a null key, so that line also lands
			// in the map under null.
			for (Map.Entry<String,List<String>> entry : con.getHeaderFields().entrySet()) {
				responseHeaders.put(entry.getKey(), joinHeaderValues(entry.getValue(), ", "));
			}
				
			responseMap.put("code", con.getResponseCode());
			responseMap.put("message", con.getResponseMessage());
			// The body stream is left open for a later command to read.
			responseMap.put("responseBody", inputStream);
			responseMap.put("responseHeaders", responseHeaders);	
				
		} catch (ConnectException e) {
			context.setReturnValue(new OpException(e.getMessage()));
		} catch (SSLHandshakeException e) {
			context.setReturnValue(new OpException(e.getMessage()));
		} catch (UnknownHostException e) {
			context.setReturnValue(new OpException(e.getMessage()));
		}
		
		context.assignExpression(path, responseMap);
	}

	@Override
	public String getName() {
		return "http.requestCall";
	}

}
