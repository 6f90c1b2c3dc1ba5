/*
 * Checks that MainActivity picks the fragment by module kind and passes the id under each
 * fragment's own key. No extra opens module 1 as a web page, module 2 opens when named, and module
 * 3 opens the forum fragment against a local test forum server.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alwadifa.maroc.app2.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() drives the activity through its start-up, so the fragment transaction has run before
	 * the container is read.
	 */
	private static Fragment open(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void opensTheNamedModuleOrTheFirstOne() throws Exception {
		Fragment first = open(new Intent(Intent.ACTION_MAIN));
		assertTrue(first instanceof WebFragment);
		assertEquals(1, first.getArguments().getLong("ModuleId"));
		assertEquals(2, open(new Intent().putExtra("ModuleId", 2L)).getArguments().getLong("ModuleId"));

		ForumServer server = new ForumServer(0, Paths.get("stubs/forumserver/forum.properties"));
		try {
			((ApplicationContext) RuntimeEnvironment.getApplication()).forumManager.getModule(3).url = "http://localhost:" + server.getPort();
			Fragment forum = open(new Intent().putExtra("ModuleId", 3L));
			assertTrue(forum instanceof ForumAccountFragment);
			assertEquals(3, forum.getArguments().getLong("ARG_MODULE_ID"));
		} finally {
			// Stopped in finally, so a failed assertion still shuts the server down.
			server.stop();
		}
	}
}
