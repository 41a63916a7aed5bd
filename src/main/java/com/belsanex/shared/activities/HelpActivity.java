/*
 * Shows the bundled help page: onCreate sends a screen view metric and loads help.html from the
 * app's assets into the layout's WebView. The action bar's up arrow is enabled, and selecting any
 * menu item, up included, closes the screen.
 */
package com.belsanex.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.belsanex.shared.R;

public class HelpActivity extends StatwareBaseActivity {

    public static final String TAG = "ds.sh.HelpActivity";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewToMetrics(TAG);
        
        setContentView(R.layout.help);

        ActionBar bar = getSupportActionBar();  
        bar.setDisplayHomeAsUpEnabled(true);  

        WebView web = (WebView) findViewById(R.id.webview_help);
        // The page load is skipped if the layout lacks the WebView.
        if (web != null) { web.loadUrl("file:///android_asset/help.html"); }

    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is treated as consumed and closes the screen.
        finish();
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

}
