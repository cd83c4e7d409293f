package com.welbefen.client;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the shell's own screens (sign-in, registration, settings).
 */
public class RootActivity extends AppCompatActivity {
}
