/*
 * Hosts one module's screen. It sets the light or dark theme before the views are built, then puts
 * a forum or web fragment in the container, choosing by the module's kind. Each fragment receives
 * the module id under the argument key that fragment reads.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alwadifa.maroc.app2.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.ThemeConfig.ThemeType;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// The action bar follows the app's theme, so that the fragments' icons show on it.
		setTheme(appContext.themeManager.getThemeType() == ThemeType.DARK ? R.style.Theme_AppCompat : R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After a recreate the fragment manager has already restored the fragment, and replacing
		// it would throw away its state.
		if (savedInstanceState != null) {
			return;
		}
		// Without a "ModuleId" extra the first module of the app's data is shown.
		long moduleId = getIntent().getLongExtra("ModuleId", appContext.dataManager.modules.get(0).getId());
		Module module = appContext.dataManager.getModule(moduleId);
		Bundle args = new Bundle();
		Fragment fragment;
		// Any kind other than "forum", including a missing one that reads as "", gives the web
		// fragment.
		if (module.getKind().equals("forum")) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", moduleId);
		} else {
			fragment = new WebFragment();
			args.putLong("ModuleId", moduleId);
		}
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Fragments call this to have the options menu rebuilt after they change what it should show.
	 */
	public void refreshMenu() {
		supportInvalidateOptionsMenu();
	}
}
