/*
 * Tests the request layer. Utility.MakeURL builds query strings, the Functions calls cover
 * sign-in, video lists, single videos, search and the hotword feed, and Utility.openUrl is checked
 * against a server that never replies. Utility.setAuthResult stores the sign-in data that MakeURL
 * then places first in every query.
 */
package com.dortetor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dortetor.AppTestBase;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVAuth;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FunctionsTest extends AppTestBase {

	@Test
	public void makeUrlPutsTheSignInFirstAndEncodesValues() {
		GVAuth auth = new GVAuth();
		auth.setMachineno("M 1");
		Utility.setAuthResult(auth);
		// A LinkedHashMap keeps insertion order, so keyword comes before page after the sign-in
		// fields.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("keyword", "星&月");
		params.put("page", 2);
		// The space in the machine number is encoded as "+", and "&" in a value as %26, so neither
		// can split the query.
		assertEquals("http://h/a.action?appid=820132&terminal=4&machineno=M+1&lang=" + auth.getLang()
				+ "&keyword=%E6%98%9F%26%E6%9C%88&page=2", Utility.MakeURL("http://h/a.action", params));
	}

	@Test
	public void signInListsAndLookUpsComeFromTheStandIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GVAuth auth = new GVAuth();
		// A sign-in with no existing machine number succeeds with result 0 and returns a machine
		// number that is reused below.
		GVAuth first = Functions.getAuth(context, false, auth);
		assertEquals(0, first.getResult());
		auth.setMachineno(first.getMachineno());
		assertEquals(0, Functions.getAuth(context, true, auth).getResult());
		// An unknown machine number makes the second sign-in fail with a non-zero result.
		auth.setMachineno("0000");
		assertNotEquals(0, Functions.getAuth(context, true, auth).getResult());

		GVideoList page2 = Functions.getVideosList(context, "01", 1);
		// The page argument 1 comes back as currentpage 2, so the argument counts from 0 and
		// currentpage from 1.
		assertEquals(2, page2.getCurrentpage());
		assertEquals(page2.getNum(), page2.getVideoslist().size());
		assertTrue(page2.getTotal() > 9);
		GVideo one = Functions.getVideo(context, page2.getVideoslist().get(0).getID());
		assertEquals(page2.getVideoslist().get(0).getName(), one.getName());

		GVideoList found = Functions.getSearchList(context, "star", 0);
		// The first search page holds 5 results while the total is larger, and every name contains
		// the keyword in any case.
		assertEquals(5, found.getVideoslist().size());
		assertTrue(found.getTotal() > 5);
		for (GVideo v : found.getVideoslist())
			assertTrue(v.getName().toLowerCase().contains("star"));
		assertEquals(0, Functions.getSearchList(context, "zzzz", 0).getVideoslist().size());
		assertTrue(Functions.test().contains("<hotword>"));
	}

	@Test
	public void aServerThatNeverAnswersEndsInTheTimeoutMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The socket listens on loopback but is never read or written, so the request connects and
		// then waits until its read timeout.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			FutureTask<InputStream> call = new FutureTask<InputStream>(
					() -> Utility.openUrl("http://127.0.0.1:" + silent.getLocalPort() + "/video.action"));
			Thread request = new Thread(call);
			// Daemon, so a request that never ends cannot keep the test JVM alive.
			request.setDaemon(true);
			request.start();
			try {
				// Getting a stream within 60 s would mean no timeout happened, so that path fails.
				call.get(60, TimeUnit.SECONDS);
				fail();
			} catch (ExecutionException e) {
				// The AppException thrown by openUrl arrives wrapped in the ExecutionException.
				assertEquals(context.getString(R.string.socket_exception_error), ((AppException) e.getCause()).getResult(context));
			}
		}
	}
}
