/*
 * Checks what application start sets up: the singleton and context, the recorded version code,
 * both image loaders, the 32-character device info, the channel, and the cookie string built from
 * that device info.
 */
package com.solviro.reader.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.model.service.ConfigService;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

	@Test
	public void startsWhole() {
		ReaderApplication app = ReaderApplication.getInstance();
		assertNotNull(app);
		assertSame(app, ReaderApplication.getContext().getApplicationContext());
		// first run: the version is recorded
		assertEquals(ReaderApplication.getVersionCode(), ConfigService.getIntValue("v", -1));
		// Both the stored "v" value and the version code come out as 3; the default of -1 would
		// show if nothing had been stored.
		assertEquals(3, ReaderApplication.getVersionCode());
		// image loaders are ready, the device hint is set, the channel comes from the manifest
		assertNotNull(ImageLoader.getInstance().getDiskCache());
		assertNotNull(Picasso.with(app));
		// The device info is always 32 characters long.
		assertEquals(32, app.getDeviceInfo().length());
		assertEquals("sydevex_qq", ReaderApplication.getChannel());
		// The cookie string starts with inf= plus the device info, and the remaining part reads
		// literally null with no login.
		assertEquals("inf=" + app.getDeviceInfo() + ";null;", app.getHttpCookies());
		// the host lists no running task: the app is not in the foreground
		assertFalse(app.isRunningForeground());
	}
}
