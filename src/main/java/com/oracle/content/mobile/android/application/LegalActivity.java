/*
 * Shows one of the app's bundled legal documents in a full-screen WebView. The title comes from
 * EXTRA_TITLE and the document from the intent's data URI, which must lie under the legal asset
 * folder. The up button simply closes the screen.
 */
package com.oracle.content.mobile.android.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.oracle.content.mobile.android.BaseFragmentActivity;
import com.oracle.content.mobile.android.session.ServerAccountManager;

import org.apache.commons.lang.Validate;

/**
 * Activity that handles Legal requests for licensing, privacy, term of service, etc
 */
public final class LegalActivity extends BaseFragmentActivity implements
    ServerAccountManager.ConnectionProfileNotRequired
{
  public static final String EXTRA_TITLE = "athena.legaldoc.title";
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    String title = intent.getStringExtra(EXTRA_TITLE);
    setTitle(title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Just retrieve the url as a string
    String urlToDoc = intent.getDataString();
    // Validate.isTrue throws IllegalArgumentException for any other URI, such as an http link, so
    // only packaged assets load; a missing data URI fails earlier with a NullPointerException.
    Validate.isTrue(urlToDoc.startsWith("file:///android_asset/legal/"), "Not a legal asset URI");

    WebView webview = new WebView(this);
    webview.getSettings().setDefaultTextEncodingName("utf-8");
    webview.loadUrl(urlToDoc);
    setContentView(webview);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    else {
      return super.onOptionsItemSelected(item);
    }
  }
}
