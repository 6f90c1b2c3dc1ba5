package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the forum module; its title comes from the manifest. */
public class ForumSettingsActivity extends AppCompatActivity {
}
