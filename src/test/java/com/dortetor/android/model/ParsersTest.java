/*
 * Feeds small in-memory XML documents to the model parsers and checks the objects they return.
 * These are GVideoList with its paging numbers and episodes, a single GVideo, GVTypeList,
 * GVAdvList with its mixed content entries, and GVAuth. A truncated document must surface as an
 * AppException carrying the XML-parse-failed message.
 */
package com.dortetor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortetor.network.AppException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Wraps a string as UTF-8 bytes so that the Chinese names reach the parser unchanged.
	 */
	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void videoListReadsPagingByPositionAndEpisodesOfEachVideo() throws Exception {
		GVideoList list = GVideoList.parse(xml("<videos total=\"2\" num=\"9\" currentpage=\"30\">"
				+ "<video><videocode>V1</videocode><name>甲</name><time>90</time>"
				+ "<drama><dramacode>D1</dramacode><url>5001</url><number>1</number><time>45</time></drama>"
				+ "<drama><dramacode>D2</dramacode><url>x</url><number>2</number><time>44</time></drama></video>"
				+ "<video><videocode>V2</videocode><name>乙</name></video></videos>"));
		// by position: currentpage, num, total, whatever the names say
		assertEquals(2, list.getCurrentpage());
		assertEquals(9, list.getNum());
		assertEquals(30, list.getTotal());
		assertEquals(2, list.getVideoslist().size());
		GVideo first = list.getVideoslist().get(0);
		// The video's time stays the raw string "90" and is not parsed into a number.
		assertEquals("90", first.getTime());
		assertEquals(2, first.getSizeOfTracks());
		GVDrama second = first.getTracks().get(1);
		assertEquals("D2", second.getCode());
		// A non-numeric url such as "x" is read as 0 instead of failing the parse.
		assertEquals(0, second.getUrl());
		assertEquals("44", second.getTime());
		// A video with no drama elements ends up with zero tracks, not a null list.
		assertEquals(0, list.getVideoslist().get(1).getSizeOfTracks());
	}

	@Test
	public void oneVideoKeepsOnlyEpisodesOpenedWithDrama() throws Exception {
		// The dramacode and url placed directly under video, outside any drama element, must not
		// create an episode, so only D1 is kept.
		GVideo video = GVideo.parse(xml("<video><videocode>V9</videocode><time>100</time>"
				+ "<dramacode>LOST</dramacode><url>7</url>"
				+ "<drama><dramacode>D1</dramacode><url>5001</url><number>1</number><time>45</time></drama></video>"));
		assertEquals("100", video.getTime());
		assertEquals(1, video.getSizeOfTracks());
		assertEquals("D1", video.getTracks().get(0).getCode());
		assertEquals(5001, video.getTracks().get(0).getUrl());
		// getDramaTime gives the episode's time "45", not the video's own time "100".
		assertEquals("45", video.getDramaTime());
	}

	@Test
	public void aCutOffDocumentBecomesAnXmlAppException() throws Exception {
		try {
			// The document stops inside the second videocode, so the parser hits the end of input
			// before the tags close.
			GVideoList.parse(xml("<videos><video><videocode>V1</videocode></video><video><videocode>V2"));
			throw new AssertionError("no exception");
		} catch (AppException e) {
			// getResult turns the exception into the localized xml_parser_failed text, so the
			// comparison runs against the same resource.
			assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(com.dortetor.android.main2.R.string.xml_parser_failed),
					e.getResult(org.robolectric.RuntimeEnvironment.getApplication()));
		}
	}

	@Test
	public void typeAdvertAndAuthDocuments() throws Exception {
		// The second classify has no isgroup element and is still counted, so both entries come
		// back.
		GVTypeList types = GVTypeList.parse(xml("<classifys a=\"1\" b=\"2\" c=\"2\"><classify><classifycode>01</classifycode>"
				+ "<classifyname>電影</classifyname><isgroup>0</isgroup></classify>"
				+ "<classify><classifycode>02</classifycode><classifyname>劇</classifyname></classify></classifys>"));
		assertEquals(2, types.getTypes().size());
		// The name and location come from the ad attributes and totaltime from the item attribute.
		// Each content element becomes one GVAdv, with a word for type 1 and a url for type 2.
		GVAdvList ads = GVAdvList.parse(xml("<ad a=\"7\" name=\"公告\" type=\"1\" location=\"TM1\"><item totaltime=\"8\">"
				+ "<inscribename>GV</inscribename></item><content><type>1</type><time>3</time><word>你好</word></content>"
				+ "<content><type>2</type><time>5</time><url>http://x/p.png</url></content></ad>"));
		assertEquals("公告", ads.getName());
		assertEquals("TM1", ads.getLocation());
		assertEquals(8, ads.getTotaltime());
		assertEquals(2, ads.getTypes().size());
		assertEquals("你好", ((GVAdvList.GVAdv) ads.getTypes().get(0)).getWord());
		assertEquals(2, ((GVAdvList.GVAdv) ads.getTypes().get(1)).getType());
		// The machine number is read from the mechineno element; when that element is absent,
		// getMachineno returns null.
		GVAuth auth = GVAuth.parse(xml("<auth><result>1</result><mechineno>M9</mechineno></auth>"));
		assertEquals(1, auth.getResult());
		assertEquals("M9", auth.getMachineno());
		assertNull(GVAuth.parse(xml("<auth><result>0</result></auth>")).getMachineno());
	}
}
