/*
 * Signs a user in to one forum module. The button reads both fields and starts a SignInTask. The
 * task disables the button, calls the forum on a worker thread, and then, back on the main thread,
 * either shows the error or stores the credentials and finishes with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alwadifa.maroc.app2.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.BaseAsyncTask;

/** Signs in on the forum of the module given by ARG_MODULE_ID and stores the credentials. */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ForumModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				new SignInTask(userName, password).execute();
			}
		});
	}

	/**
	 * Carries the entered values into the worker thread. error is written there and read in
	 * onPostExecute, which BaseAsyncTask posts to the main thread only after doInBackground
	 * returns.
	 */
	private final class SignInTask extends BaseAsyncTask {
		private final String userName;
		private final String password;
		private Exception error;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			// Keeps a second tap from starting a parallel sign-in while this one runs.
			findViewById(R.id.sign_in_button).setEnabled(false);
		}

		@Override
		protected Object doInBackground() {
			try {
				// The session opens on the forum of the module served last.
				appContext.forumManager.getModule(module.moduleId);
				appContext.forumManager.signIn(userName, password);
			} catch (Exception e) {
				// Any failure, network or JSON, is kept rather than thrown, so onPostExecute still
				// runs and can report it.
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Re-enabled on both outcomes so the user can try again after an error.
			findViewById(R.id.sign_in_button).setEnabled(true);
			if (error != null) {
				ErrorReporter.report(error);
				Toast.makeText(ForumSignInActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			// Credentials are stored only after the forum accepted them, keyed by this module's
			// id.
			appContext.credentialStore.setUserName(module, userName);
			appContext.credentialStore.setPassword(module, password);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onCancelled() {
		}
	}
}
