/*
 * Checks that each AppException factory turns a failure type into the message that getResult reads
 * from resources through the given context. An unknown host gives the not-connected text, and a
 * socket timeout gives its own text before the general IOException case. A non-IO exception passed
 * to network gives the app code error. An HttpResponseException puts its status code into the
 * message, as 404 shows.
 */
package com.dortetor.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dortetor.android.main2.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppExceptionTest {

	@Test
	public void eachFailureGivesItsMessage() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(c.getString(R.string.network_not_connected), AppException.network(new UnknownHostException()).getResult(c));
		assertEquals(c.getString(R.string.socket_exception_error), AppException.network(new SocketTimeoutException()).getResult(c));
		assertEquals(c.getString(R.string.http_exception_error), AppException.http(new Exception()).getResult(c));
		assertEquals(c.getString(R.string.io_exception_error), AppException.network(new IOException()).getResult(c));
		assertEquals(c.getString(R.string.app_run_code_error), AppException.network(new RuntimeException()).getResult(c));
		assertEquals("伺服器回應錯誤（404）", AppException.http(new HttpResponseException(404, "")).getResult(c));
		assertEquals(c.getString(R.string.xml_parser_failed), AppException.xml(new Exception()).getResult(c));
	}
}
