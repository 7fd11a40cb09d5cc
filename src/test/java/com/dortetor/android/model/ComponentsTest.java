/*
 * Checks the page-name stack in Components. Pushing the name already on top is ignored, and
 * popping never removes the bottom page: once only it is left, popStack returns null.
 */
package com.dortetor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ComponentsTest {

	@Test
	public void pushingTheTopNameIsIgnoredAndTheBottomIsNeverPopped() {
		Components components = new Components();
		components.pushStack("GuidePage");
		components.pushStack("VideosPage");
		components.pushStack("VideosPage");
		assertEquals("GuidePage", components.getLastPageName());
		assertEquals("VideosPage", components.popStack());
		assertNull(components.popStack());
		assertEquals("GuidePage", components.getCurrPageName());
	}
}
