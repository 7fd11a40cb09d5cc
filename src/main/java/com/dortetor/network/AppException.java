/*
 * Wraps a failure with a type byte and, for HTTP status failures, the status code. The static
 * factories pick the type from the cause's class, and getResult maps the type to a string
 * resource.
 */
package com.dortetor.network;

import android.content.Context;

import com.dortetor.android.main2.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;

/**
 * A failed request or parse. The type is chosen from the exception that caused it, and getResult
 * turns it into the message shown to the user.
 */
public class AppException extends Exception {

	private final static byte TYPE_NETWORK = 0x01;
	private final static byte TYPE_SOCKET = 0x02;
	private final static byte TYPE_HTTP_CODE = 0x03;
	private final static byte TYPE_HTTP_ERROR = 0x04;
	private final static byte TYPE_XML = 0x05;
	private final static byte TYPE_IO = 0x06;
	private final static byte TYPE_RUN = 0x07;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * The readable message for this exception.
	 */
	public String getResult(Context ctx) {
		switch (type) {
		case TYPE_NETWORK:
			return ctx.getString(R.string.network_not_connected);
		case TYPE_SOCKET:
			return ctx.getString(R.string.socket_exception_error);
		case TYPE_HTTP_CODE:
			// The stored status code is passed as the format argument of http_status_code_error.
			return ctx.getString(R.string.http_status_code_error, code);
		case TYPE_HTTP_ERROR:
			return ctx.getString(R.string.http_exception_error);
		case TYPE_XML:
			return ctx.getString(R.string.xml_parser_failed);
		case TYPE_IO:
			return ctx.getString(R.string.io_exception_error);
		// TYPE_RUN and any unknown type land here.
		default:
			return ctx.getString(R.string.app_run_code_error);
		}
	}

	/**
	 * A response that could not be parsed.
	 */
	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/**
	 * An HTTP protocol failure; one that carries a status code keeps it.
	 */
	public static AppException http(Exception e) {
		// Only HttpResponseException carries a status; any other cause gets code 0.
		if (e instanceof HttpResponseException)
			return new AppException(TYPE_HTTP_CODE, ((HttpResponseException) e).getStatusCode(), e);
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	/**
	 * Any failure of a request: the host cannot be reached, the socket failed, the stream failed,
	 * or (not an I/O failure) the app's own code failed.
	 */
	public static AppException network(Exception e) {
		// The order of these tests matters. ConnectException extends SocketException, and
		// UnknownHostException and SocketTimeoutException are both IOException subtypes. They must
		// be tested before the broader SocketException and IOException cases, or they would get
		// the wrong type.
		if (e instanceof UnknownHostException || e instanceof ConnectException)
			return new AppException(TYPE_NETWORK, 0, e);
		else if (e instanceof SocketException || e instanceof SocketTimeoutException)
			return new AppException(TYPE_SOCKET, 0, e);
		else if (e instanceof IOException)
			return new AppException(TYPE_IO, 0, e);
		// A RuntimeException or other non-I/O cause gets the run-code message.
		return new AppException(TYPE_RUN, 0, e);
	}
}
