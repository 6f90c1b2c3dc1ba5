/*
 * Holds a forum module's fixed id and people flag, plus the state ForumManager fills in later:
 * config after loadConfig, user after loadUser. Until config is loaded every feature check is
 * false. A user counts as signed in only once user is set, not merely when a session exists.
 */
package com.wellaren.model.forum;

/** A forum module: where its forum is, and its config and user once they are loaded. */
public final class ForumModule {
	public final long moduleId;
	/** The forum's address, such as "http://localhost:8765". */
	public String url;
	private final boolean peopleHidden;
	public Config config;
	public User user;

	public ForumModule(long moduleId, String url, boolean peopleHidden) {
		this.moduleId = moduleId;
		this.url = url;
		this.peopleHidden = peopleHidden;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isPeopleHidden() {
		return peopleHidden;
	}

	/** The forum's flags, each "1" when on. */
	public static final class Config {
		/**
		 * Kept as the forum sends them; any value but exactly "1", including null or "true",
		 * counts as off.
		 */
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
