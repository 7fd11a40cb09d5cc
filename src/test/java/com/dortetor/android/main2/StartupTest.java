package com.dortetor.android.main2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dortetor.AppTestBase;
import com.dortetor.android.model.GVAuth;
import com.dortetor.android.utils.Utils;

import org.junit.Test;

public class StartupTest extends AppTestBase {

	@Test
	public void firstRunSignsInSavesTheMachineNumberAndShowsTheGuide() {
		MainActivity activity = launch();
		assertEquals(MainActivity.STATE_COMPLETE, MainActivity.STATE);
		GVAuth saved = (GVAuth) Utils.readObject(activity, "auth");
		assertNotNull(saved.getMachineno());
		assertNotNull(activity.findViewById(R.id.tv_guide_live));
	}
}
