/*
 * Tests the forum account screen that MainActivity opens for module 3, each test against a
 * ForumServer that setUp starts on a free local port and whose URL it writes into the module, so
 * the app's requests go to it. Tests put credentials into the app's credential store and then
 * either open a new activity or press refresh, because the screen reads them when it loads. They
 * then read the rows of a card by their texts, tap a row by its label and check which screen was
 * launched. startForum(String) swaps in a server built from given config lines, and stopForum
 * stops whichever server is current after each test.
 */
package com.wellaren.forum.account;

import static com.wellaren.Screens.await;
import static com.wellaren.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alwadifa.maroc.app2.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumManager;
import com.wellaren.model.forum.ForumModule;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** The forum account screen, opened by MainActivity, against the stand-in forum run in-process. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	/**
	 * Module id sent as the "ModuleId" extra when the activity is opened; nextStarted expects it
	 * back as "ARG_MODULE_ID" on every screen the rows launch.
	 */
	private static final long FORUM = 3;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ApplicationContext app;
	/**
	 * Shared with the app: setUp takes it from the app's forumManager, and startForum overwrites
	 * its url, so every forum request the screen makes goes to the current local server.
	 */
	private ForumModule module;
	private ForumServer server;

	@Before
	public void setUp() throws IOException {
		// The cast needs the test application to be the app's ApplicationContext; its
		// forumManager, credentialStore and themeManager are what the tests change and inspect.
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		module = app.forumManager.getModule(FORUM);
		// The path is relative, so it resolves against the working directory and the tests must
		// run from the project root, where stubs/forumserver holds the default forum.
		startForum(Paths.get("stubs/forumserver/forum.properties"));
	}

	@After
	public void stopForum() {
		// server always points at the latest server, so this stops the one from startForum(String)
		// or the restart in failedLoadsAreReported..., not only the one from setUp.
		server.stop();
	}

	private void startForum(Path data) throws IOException {
		server = new ForumServer(0, data);
		module.url = "http://localhost:" + server.getPort();
	}

	/** A forum with the given config flags and the user alice. */
	private void startForum(String config) throws IOException {
		// Stops the default server first; once server is reassigned nothing else holds it, so
		// @After could no longer stop it.
		server.stop();
		Path data = folder.newFile().toPath();
		// The config lines come first and alice's lines after, one property each; for example
		// "config.signUpEnabled=0" makes GET /config answer {"signUpEnabled":"0"}, and alice can
		// sign in with wonderland and gets user id 1.
		Files.write(data, (config + "\nuser.alice.password=wonderland\nuser.alice.id=1\n").getBytes("UTF-8"));
		startForum(data);
	}

	private MainActivity open() throws InterruptedException {
		// setup() takes the activity through create, start and resume; each call builds a new
		// activity, so credentials stored before it are read by the new screen's first load.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", FORUM)).setup().get();
		// The tests read the rows right after open() returns, so they rely on this wait for the
		// account card to be shown.
		await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
		return activity;
	}

	private void storeCredentials(String userName, String password) {
		app.credentialStore.setUserName(module, userName);
		app.credentialStore.setPassword(module, password);
	}

	private static List<String> card(Activity activity, int cardId) {
		return texts(activity.findViewById(cardId));
	}

	/**
	 * Only direct children of the card that contain a row_label are looked at, so the header is
	 * skipped; the whole child row is clicked, not the label, and no matching label fails the
	 * test.
	 */
	private static void tap(Activity activity, int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			TextView row = card.getChildAt(i).findViewById(R.id.row_label);
			// contentEquals compares characters with any CharSequence, so a label whose getText()
			// returns styled text still matches.
			if (row != null && label.contentEquals(row.getText())) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		fail("No row " + label);
	}

	private Intent nextStarted(Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so consecutive calls check the
		// launches in the order the taps made them.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// 0 is the default when the extra is missing, so an intent without the module id fails
		// here rather than passing.
		assertEquals(FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private static int errorReports() {
		// ShadowLog keeps entries for the whole test, so callers clear it before a step when only
		// that step's reports should be counted.
		return ShadowLog.getLogsForTag("ErrorReporter").size();
	}

	@Test
	public void openSignedOutShowsSignInRowsAndFadesProgressOut() throws Exception {
		final MainActivity activity = open();
		// Signed out with the default config: the header reads "Account", followed by both the
		// sign-in and the sign-up row.
		assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
		await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	@Test
	public void openWithStoredCredentialsSignsInAndShowsTheUser() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = open();
		// Signed in, the header title is the user name, and the forum card gains "People" between
		// "Forum" and "Statistics".
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
		ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		// getCreatedFromResId tells which resource the drawable was made from, so this checks that
		// the light default avatar is shown rather than a fetched image.
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void darkThemePicksDarkLayoutsAndTitleColour() throws Exception {
		// The theme is set before open() so the screen is inflated with it; "DARK" selects the
		// dark layouts checked below.
		app.themeManager.theme.PrimaryBgColor = "DARK";
		MainActivity activity = open();
		TextView title = activity.findViewById(R.id.card_header_title);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		View screen = ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
		// 0xFF212121 is an opaque ARGB colour; the screen, the first child of the container, must
		// have it as a plain ColorDrawable background, and so must child 1 of the account card,
		// the first row after the header.
		assertEquals(0xFF212121, ((ColorDrawable) screen.getBackground()).getColor());
		View row = ((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(1);
		assertEquals(0xFF212121, ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void rowsFollowTheForumConfig() throws Exception {
		// This config turns sign-up, messages and conversations off and guest people on, so the
		// signed-out card drops "Sign up" and the signed-in card keeps only "Profile" and "Sign
		// out".
		startForum("config.signUpEnabled=0\nconfig.guestPeopleEnabled=1\nconfig.messageEnabled=0\nconfig.conversationEnabled=0");
		// This first activity loads before any credentials exist; the second open() below builds a
		// new one that reads the credentials stored in between.
		assertEquals(asList("Account", "Sign in"), card(open(), R.id.card_account));
		storeCredentials("alice", "wonderland");
		MainActivity activity = open();
		assertEquals(asList("alice", "Profile", "Sign out"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void refreshDuringALoadStartsNoSecondLoad() throws Exception {
		// Without credentials each load is refused at sign-in and reports it once.
		MainActivity activity = open();
		// Drops the report from the first load, so only refreshes count.
		ShadowLog.clear();
		final CardViewNative accountCard = activity.findViewById(R.id.card_account);
		// The card object is replaced when a load completes, so comparing identities detects the
		// end of the load started by the refresh.
		final Object shown = accountCard.getCard();
		// Two refreshes in a row: if the second started its own load, a second refused sign-in
		// would add a second report.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(() -> accountCard.getCard() != shown);
		// The sleep and the idle give a possible second load time to finish and run its posted
		// report on the main looper before the count is taken.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errorReports());
	}

	@Test
	public void searchShowsWhenSignedInWithIconsByBarColourAndOpensTheSearchScreen() throws Exception {
		MainActivity activity = open();
		// Signed out, the search item is in the menu but hidden.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		storeCredentials("alice", "wonderland");
		// The refresh signs in with the credentials stored after open(); the wait lasts until the
		// module reports the sign-in.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(() -> module.isSignedIn());

		// A new activity builds its menu in the signed-in state, so search is shown there.
		activity = open();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// With the default light action bar the icons are the black variants.
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		// "#212121" makes the action bar dark; after refreshMenu, idling the main looper lets the
		// rebuilt menu pick the white icons.
		app.themeManager.theme.ActionBarBgColor = "#212121";
		activity.refreshMenu();
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

		// The menu was rebuilt, so the item is looked up again rather than reusing the earlier
		// reference.
		search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("kittens", true);
		// setQuery with submit true starts the search screen, carrying the query "kittens" as
		// ARG_SEARCH_QUERY.
		assertEquals("kittens", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void signedInRowsOpenTheirScreens() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = open();
		// Each tap is followed by nextStarted, which both consumes and checks that launch, so a
		// row starting the wrong screen fails at its own step.
		tap(activity, R.id.card_account, "Messages");
		nextStarted(ForumMessageActivity.class);
		tap(activity, R.id.card_account, "Conversations");
		nextStarted(ForumConversationActivity.class);
		tap(activity, R.id.card_account, "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		// The profile gets the signed-in user's name and id; the id travels as the string "1".
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
		tap(activity, R.id.card_forum, "People");
		nextStarted(ForumPeopleActivity.class);
		tap(activity, R.id.card_forum, "Statistics");
		nextStarted(ForumStatisticsActivity.class);
	}

	@Test
	public void signInAndSignUpStartForResult() throws Exception {
		MainActivity activity = open();
		tap(activity, R.id.card_account, "Sign in");
		// Sign-in and sign-up are started for a result on the activity, with request codes 3 and
		// 7, not through the application like the other rows.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		tap(activity, R.id.card_account, "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void signInScreenStoresTheCredentialsThatTheAccountScreenUses() throws Exception {
		final MainActivity activity = open();
		tap(activity, R.id.card_account, "Sign in");
		// The sign-in screen is built from the very intent the account screen started, so it gets
		// the same extras, including the module id.
		final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("guess");
		signIn.findViewById(R.id.sign_in_button).performClick();
		// With the wrong password the server answers 401: a toast shows, the screen stays open and
		// no user name is stored.
		await(() -> ShadowToast.getLatestToast() != null);
		assertFalse(signIn.isFinishing());
		assertNull(app.credentialStore.getUserName(module));

		((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
		signIn.findViewById(R.id.sign_in_button).performClick();
		// With the right password the screen finishes with RESULT_OK and only then stores both the
		// user name and the password.
		await(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app.credentialStore.getUserName(module));
		assertEquals("wonderland", app.credentialStore.getPassword(module));

		// The account screen is not sent this result here; the refresh reloads it, and with the
		// stored credentials the user name shows in the card.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(() -> card(activity, R.id.card_account).contains("alice"));
	}

	@Test
	public void signOutAsksThenClearsCredentialsAndEndsTheSession() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = open();
		final ForumManager forum = app.forumManager;
		// The session is copied before signing out so it can be replayed once the server has
		// dropped it.
		String sessionId = forum.sessionId;
		String sessionKey = forum.sessionKey;
		tap(activity, R.id.card_account, "Sign out");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage());
		// Declining the dialog keeps the stored credentials and the loaded user.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> !dialog.isShowing());
		assertEquals("alice", app.credentialStore.getUserName(module));
		assertNotNull(module.user);

		tap(activity, R.id.card_account, "Sign out");
		// Confirming clears the user, both stored credentials and the manager's session id and
		// key.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> module.user == null);
		assertNull(app.credentialStore.getUserName(module));
		assertNull(app.credentialStore.getPassword(module));
		await(() -> forum.sessionId == null && forum.sessionKey == null);
		// Restores the old session on the client; the server removed it at sign-out, so GET /user
		// answers 401 and loadUser must throw an IOException that mentions 401.
		forum.sessionId = sessionId;
		forum.sessionKey = sessionKey;
		try {
			forum.loadUser(FORUM);
			fail("The forum still knows the session");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("401"));
		}
	}

	@Test
	public void result111ReloadsTheScreen() throws Exception {
		final MainActivity activity = open();
		storeCredentials("alice", "wonderland");
		// The fragment is given request code 111 directly; that result makes it load again, so
		// credentials stored after open() take effect without a refresh.
		activity.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(111, Activity.RESULT_OK, null);
		await(() -> card(activity, R.id.card_account).contains("alice"));
	}

	@Test
	public void failedLoadsAreReportedAndLeaveTheSignedOutRows() throws Exception {
		// With no server the loads fail: one report, no config, and without a config the "Sign up"
		// row is left out, while a forum whose config loads shows it.
		server.stop();
		final MainActivity activity = open();
		assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
		assertEquals(1, errorReports());

		// A new server gets a new port, and startForum writes its url into the module, so the
		// refresh below reaches it.
		startForum(Paths.get("stubs/forumserver/forum.properties"));
		storeCredentials("alice", "guess");
		ShadowLog.clear();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The config now loads, so "Sign up" appears, but sign-in with the wrong password is
		// refused and the report of that failure mentions 401.
		await(() -> card(activity, R.id.card_account).contains("Sign up"));
		assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertTrue(ShadowLog.getLogsForTag("ErrorReporter").get(0).msg.contains("401"));
	}
}
