/*
 * Checks the settings list after a login. The first two rows are switches whose state is written
 * to ConfigService under config_push and config_show_image, and the push switch also stops and
 * resumes JPush. Rows 2 and 3 open the FAQ and feedback screens. Rows are reached by position, so
 * the order of the list is part of what is tested.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** Settings: the push and image switches keep their keys; the rows open the FAQ and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	@Test
	public void switchesSaveTheirKeysAndRowsOpenFaqAndFeedback() {
		TestServer.start();
		TestServer.login("reader@test.com");
		ReaderApplication app = ReaderApplication.getInstance();
		Host host = new Host();
		ConfigActivity config = (ConfigActivity) host.start(new Intent(app, ConfigActivity.class));
		ListView list = (ListView) config.findViewById(R.id.list_view);
		// populateItems lays out the adapter's rows so that getChildAt can reach them.
		shadowOf(list).populateItems();
		assertTrue(host.screen(), host.screen().contains("常见问题"));

		CompoundButton push = (CompoundButton) list.getChildAt(0).findViewById(R.id.toggle_button);
		CompoundButton images = (CompoundButton) list.getChildAt(1).findViewById(R.id.toggle_button);
		assertTrue(push.isChecked());
		push.performClick();
		// The read defaults to true, so only a stored false passes.
		assertFalse(ConfigService.getBooleanValue("config_push", true));
		assertTrue(JPushInterface.isPushStopped(app));
		// drawn again, the row shows the switch as it was left
		assertFalse(((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggle_button)).isChecked());
		push.performClick();
		// Here the default is false, so only a stored true passes.
		assertTrue(ConfigService.getBooleanValue("config_push", false));
		assertFalse(JPushInterface.isPushStopped(app));
		images.performClick();
		assertFalse(ConfigService.getBooleanValue("config_show_image", true));
		// The image switch must leave push as it is.
		assertFalse(JPushInterface.isPushStopped(app));

		shadowOf(list).performItemClick(2);
		host.run(200);
		assertEquals(FAQActivity.class, host.current().getClass());
		// The FAQ is closed so the settings screen is current again before the next row is
		// clicked.
		host.current().finish();
		host.run(200);
		shadowOf(list).performItemClick(3);
		host.run(200);
		assertEquals(FeedbackActivity.class, host.current().getClass());
	}
}
