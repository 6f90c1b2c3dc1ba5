/*
 * Shows a forum module's account screen as two cards: one with sign-in, sign-up, messaging,
 * profile and sign-out rows, and one with people and statistics rows. Once the activity exists,
 * the module is looked up from the ARG_MODULE_ID argument and a background refresh runs. The
 * refresh loads a missing config, signs in with stored credentials when no session exists, loads
 * the user, and then rebuilds both cards and fades out the progress bar. Which rows appear depends
 * on sign-in state and config flags read at build time. Row taps, search submits and sign-out each
 * start an activity or background task, and each passes the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alwadifa.maroc.app2.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.helper.ThemeType;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Read from the fragment arguments in onActivityCreated and forwarded as ARG_MODULE_ID to
	 * every activity this screen opens.
	 */
	protected long moduleId;
	/**
	 * The forum module whose config, user and flags decide which rows and menu items appear; card
	 * building and menu creation read it without a null check.
	 */
	private ForumModule account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, so a submit can
	 * only arrive after the menu exists.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	protected ApplicationContext appContext;
	/**
	 * The last refresh started; the menu handler checks its status so it won't start a second load
	 * while one is still running.
	 */
	private RefreshTask refreshTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Cached once so the nested task and card classes can reach the managers and theme after
		// this point.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			// The parent is null, so the root view gets no layout params from the container; the
			// theme's "DARK" flag picks the dark layout.
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong yields 0 when the key is absent, so the host must supply ARG_MODULE_ID
		// for a real module to be found.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getModule(moduleId);

		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first refresh finishes and fills them, so the user
		// never sees an empty card.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		refreshTask = new RefreshTask();
		refreshTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search is offered only when guests may search or the user is signed in, and only
			// inside MainActivity; otherwise the item is hidden and no listeners are attached.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				// Setup failures are reported but don't stop the icon tinting below, so the item
				// stays visible with default search behaviour.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
				// White contrast: the action bar needs white icons
				if (ThemeType.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
					item.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					item.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception x) {
			ErrorReporter.report(x);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A refresh is started only when none has run yet or the previous one reports
			// FINISHED; taps during a load are ignored.
			if (refreshTask == null || refreshTask.status == BaseAsyncTask.AsyncTaskStatusType.FINISHED) {
				refreshTask = new RefreshTask();
				refreshTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 111 triggers a reload, and it starts a new task without checking
		// whether one is already running; other codes are ignored here.
		switch (requestCode) {
		case 111:
			refreshTask = new RefreshTask();
			refreshTask.execute();
			break;
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default close handling of clearing the text and
		// collapsing.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to SearchView's default handling; searches only run on
		// submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query is handed to ForumSearchActivity together with the module id; this screen does
		// no searching itself.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		// Collapsing the action view returns the bar to its icon state, so coming back from the
		// results doesn't show a stale query.
		searchItem.collapseActionView();
		// Returning true tells SearchView the submit was handled, so its own searchable intent
		// isn't launched as well.
		return true;
	}

	/**
	 * Runs the server sign-out off the UI thread after the dialog has already cleared the local
	 * user and stored credentials.
	 */
	private final class SignOutTask extends BaseAsyncTask {
		private boolean result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The session id and key are cleared below whatever signOut returns, so the manager
			// holds no session afterwards even if the server call failed.
			result = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.sessionId = null;
			appContext.forumManager.sessionKey = null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Returns early once the fragment is detached, so no fragment state is touched
				// after the screen is gone.
				if (!isAdded()) {
					return;
				}
			} catch (Exception x) {
				ErrorReporter.report(x);
				return;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Loads whatever account data is missing, then rebuilds both cards. It is started from
	 * onActivityCreated, the refresh menu item and onActivityResult.
	 */
	private final class RefreshTask extends BaseAsyncTask {
		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Each step runs only if its data is absent, so a repeat refresh with config and user
		 * already loaded makes no network calls. Any exception is reported and yields false, but
		 * onPostExecute rebuilds the cards whether it got true or false.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				if (account.user == null) {
					// With no live session, a sign-in with the stored username and password comes
					// first so that loadUser runs in a session.
					if (!appContext.forumManager.hasSession()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.signIn(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView() may still be null here, so failures are caught and reported instead of
				// aborting the task.
				getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The task can finish after the fragment is detached; building cards then would call
			// getString on a detached fragment.
			if (!isAdded()) {
				return;
			}

			// card
			AccountCard card = new AccountCard(appContext);
			card.A();
			// The first refresh attaches the card to the view; later refreshes hand the new card
			// to the existing view instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.a(card);
			}
			accountCard.setVisibility(View.VISIBLE);

			// forum card
			ForumInfoCard infoCard = new ForumInfoCard(appContext);
			infoCard.A();
			if (forumCard.getCard() == null) {
				forumCard.setCard(infoCard);
			} else {
				forumCard.a(infoCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				if (getView() != null) {
					ProgressBar loadingProgressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener sets the bar to GONE when the fade ends; without it the bar
					// would reappear, because a view animation doesn't keep its end state.
					anim.setAnimationListener(new HideProgressListener(loadingProgressBar));
					loadingProgressBar.startAnimation(anim);
				}
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Hides the given progress bar once its fade-out animation ends; the start and repeat
	 * callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The "Forum" card: an optional People row and an always-present Statistics row, built from
	 * the account's state each time the card is created.
	 */
	public final class ForumInfoCard extends a_2 {
		private List<a_2.c> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			ForumInfoHeader header = new ForumInfoHeader(m());
			header.a(getString(R.string.forum));
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			// A fresh list on every call, so rows reflect the account state at the moment the card
			// is built.
			items = new ArrayList<a_2.c>();

			// The People row appears only with a loaded config and people not hidden, plus either
			// guest people set to "1" or a signed-in user.
			boolean thePeopleDisabled = true;
			// Example: config loaded, people not hidden, guestPeopleEnabled "0" and not signed in
			// gives thePeopleDisabled = true, so only the Statistics row is added; signing in
			// flips it and People comes first.
			if (account.config != null) {
				if (!account.isPeopleHidden()) {
					if ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1")) || account.isSignedIn()) {
						thePeopleDisabled = false;
					}
				}
			}
			if (!thePeopleDisabled) {
				ForumInfoItem item = new ForumInfoItem(this);
				item.label = getString(R.string.people);
				item.tag = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			ForumInfoItem item = new ForumInfoItem(this);
			item.label = getString(R.string.statistics);
			item.tag = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);

			return items;
		}

		public final class ForumInfoItem extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String tag;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// One click handler per row dispatches on the row's tag; the tags come from c(),
				// which sets only "PEOPLE" or "STATISTICS".
				a(new a_2.d() {
					@Override
					public void a(a_2.c listObject) {
						ForumInfoItem item = (ForumInfoItem) listObject;
						if (item.tag.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		@Override
		public View a(a_2.c listObject, View parentView) {
			TextView lbl = (TextView) parentView.findViewById(R.id.row_label);
			TextView tv = (TextView) parentView.findViewById(R.id.row_value);
			ImageView iv = (ImageView) parentView.findViewById(R.id.icon);
			ForumInfoItem item = (ForumInfoItem) listObject;
			lbl.setText(item.label);
			tv.setText(item.value);
			iv.setImageResource(item.iconRes);
			iv.setColorFilter(Color.argb(200, 60, 178, 239));
			return parentView;
		}

		@Override
		public int d() {
			// Chooses the row layout that matches the theme's "DARK" flag, the same test that
			// picks the fragment layout.
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header for the forum card; shows an icon only when iconUrl is non-empty and tints the
		 * title for the theme.
		 */
		public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void a(View view) {
				if (view != null) {
					// Retrieve the icon
					SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (image != null) {
						try {
							// TextUtils.isEmpty covers both null and "", and either one hides the
							// icon view instead of loading an empty URI.
							if (TextUtils.isEmpty(iconUrl)) {
								image.setVisibility(View.GONE);
							} else {
								com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
										.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
								builder.d = false;
								image.setController(builder.a(image.getController()).c());
							}
						} catch (Exception e) {
							ErrorReporter.report(e);
						}
					}

					TextView textTextView = (TextView) view.findViewById(R.id.card_header_title);
					if (textTextView != null) {
						textTextView.setText(A);
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							textTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * The "Account" card, whose rows depend on sign-in state: signed out gives Sign in plus an
	 * optional Sign up; signed in gives optional Messages and Conversations, then Profile and Sign
	 * out.
	 */
	public final class AccountCard extends a_2 {
		private List<a_2.c> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountHeader mainHeader = new AccountHeader(m());
			// The user name and avatar are shown only when signed in with a non-empty name;
			// otherwise the generic account title appears with no icon URL.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				mainHeader.a(account.user.userName);
				mainHeader.iconUrl = account.user.avatarUrl;
			} else {
				mainHeader.a(getString(R.string.account));
			}
			return mainHeader;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			items = new ArrayList<a_2.c>();

			if (!account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.tag = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Sign-up starts disabled and is enabled only when config is loaded and signUpEnabled
			// equals "1"; a null config leaves it disabled. Example: signed out, config
			// signUpEnabled "1" gives the rows Sign in, Sign up.
			boolean theSignupDisabled = true;
			if (!account.isSignedIn()) {
				if (account.config != null) {
					if (account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
						theSignupDisabled = false;
					} else {
						theSignupDisabled = true;
					}
				}
				if (!theSignupDisabled) {
					AccountItem item = new AccountItem(this);
					item.label = getString(R.string.sign_up);
					item.tag = "SIGNUP";
					item.iconRes = R.drawable.ic_person_grey600_18dp;
					items.add(item);
				}
			}

			// The messaging rows need both a signed-in user and the matching module flag. Example:
			// signed in with messages on and conversations off gives Messages, Profile, Sign out.
			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.tag = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.tag = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.tag = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.tag = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			return items;
		}

		public final class AccountItem extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String tag;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// Dispatches a tapped row on its tag; in most branches it just opens the matching
				// activity with the module id.
				a(new a_2.d() {
					@Override
					public void a(a_2.c listObject) {
						AccountItem item = (AccountItem) listObject;
						if (item.tag.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("PROFILE")) {
							// Checked again at tap time because the sign-out dialog clears
							// account.user without rebuilding this card, so a stale Profile row
							// could otherwise read a null user.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.tag.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the host activity with request code 3 (and 7 for
							// sign-up), so the result is delivered to the activity's
							// onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.tag.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.tag.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The local user and stored credentials are cleared on
											// the UI thread before the server sign-out task
											// starts, so a later refresh won't sign in again
											// automatically.
											account.user = null;
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);
											SignOutTask task = new SignOutTask();
											task.execute();
											((MainActivity) getActivity()).refreshMenu();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		@Override
		public View a(a_2.c listObject, View parentView) {
			TextView lbl = (TextView) parentView.findViewById(R.id.row_label);
			TextView tv = (TextView) parentView.findViewById(R.id.row_value);
			ImageView iv = (ImageView) parentView.findViewById(R.id.icon);
			AccountItem item = (AccountItem) listObject;
			lbl.setText(item.label);
			tv.setText(item.value);
			iv.setImageResource(item.iconRes);
			iv.setColorFilter(Color.argb(200, 60, 178, 239));
			return parentView;
		}

		@Override
		public int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header for the account card; falls back to a theme-specific default avatar when no
		 * avatar URL is set.
		 */
		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void a(View view) {
				if (view != null) {
					// Retrieve the icon
					SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (image != null) {
						try {
							// A null or empty avatar URL loads the default avatar resource that
							// matches the dark or light theme; any other value is parsed as a URI
							// and loaded.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
									com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
											.a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
									builder.d = false;
									image.setController(builder.a(image.getController()).c());
								} else {
									com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
											.a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
									builder.d = false;
									image.setController(builder.a(image.getController()).c());
								}
							} else {
								com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
										.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
								builder.d = false;
								image.setController(builder.a(image.getController()).c());
							}
						} catch (Exception e) {
							ErrorReporter.report(e);
						}
					}

					TextView textTextView = (TextView) view.findViewById(R.id.card_header_title);
					if (textTextView != null) {
						textTextView.setText(A);
						// The title color follows the same "DARK" flag as the layouts, so the
						// header matches the row styling.
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							textTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}
}
