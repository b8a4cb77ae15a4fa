/*
 * Shows one web or bundled page, chosen by the "type" string extra, inside an activity whose
 * action bar, buttons and menu lead to the home screen, the radio screens and a few app actions.
 * onCreate configures the WebView, sets caching and JavaScript from isOnline, then maps type to a
 * remote URL, an asset page, or the type string itself when it contains "http"; a type that
 * matches nothing finishes the activity. The inner PageClient keeps navigation inside the WebView
 * and hands video-scheme and .mp3 links to other apps. It also shares the progressHud field with
 * the button, key and menu handlers, which dismiss the overlay before leaving.
 */
package com.velrevia.mynepal1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

@SuppressWarnings("deprecation")
public class WebViewMyNepal extends AppCompatActivity {

	/**
	 * The only WebView; PageClient also loads pages into it directly.
	 */
	WebView w;
	/**
	 * Inserted as the host label in each remote URL built in onCreate.
	 */
	private String siteName="mysite";
	/**
	 * Null means no progress overlay is pending; onPageStarted creates one only while this is
	 * null.
	 */
	KProgressHUD progressHud=null;
    /**
     * Read only in onCreate for http types: when it is non-null, the WebView history is restored
     * from it instead of loading the URL.
     */
    private Bundle savedState;

    private void openAbout() {
        Intent anIntent = new Intent(Intent.ACTION_VIEW);
        anIntent.setClassName(this, AboutActivity.class.getName());
        startActivity(anIntent);
    }

    /**
     * queryIntentActivities is checked first, so startActivity runs only when some app can open
     * the market URI; otherwise nothing happens.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(goToMarket, 0);
        if (activities.size() > 0){
            startActivity(goToMarket);
        }
    }

    /**
     * Sends a fixed subject and text through the system chooser, which lets the user pick the
     * target app.
     */
    public void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Nepal: Nepali Android App");
        String link="I am using My Nepal android app for Nepali FM, Video and Audio books. Get it from google play store. https://play.google.com/store/apps/details?id=com.example.mynepal&hl=en";
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing service,
	 * a null array or any exception gives false.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo[] info;
				if (cm != null) {
					info = cm.getAllNetworkInfo();
					if (info != null) {
						for (int i = 0; i < info.length; i++) {
							if (info[i].getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    @SuppressLint("NewApi")
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

		final ActionBar actionBar = getSupportActionBar();
		// Requires the theme to provide an action bar, because getSupportActionBar returns null
		// otherwise.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CD0000")));
		actionBar.setIcon(R.drawable.rlatest);

		final Button buttonNepaliFM = (Button) findViewById(R.id.buttonHome);
		buttonNepaliFM.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					if(progressHud!=null) {
						progressHud.dismiss();
					}

				Intent myIntent = new Intent(WebViewMyNepal.this, MainScreen.class);
					 startActivity(myIntent);
			}
		});


		final Button buttonChoose = (Button) findViewById(R.id.buttonNepaliFM);
		buttonChoose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                    Intent myIntent;
                    // When the application reports a radio playing, the player screen reopens with
                    // the playing type; otherwise the station list opens.
                    if (((MyNepalApplication) getApplication()).radioPlaying == true) {
                        myIntent = new Intent(WebViewMyNepal.this, MainActivity.class);
                        myIntent.putExtra("type", ((MyNepalApplication) getApplication()).playingType);
                    } else {
                        myIntent = new Intent(WebViewMyNepal.this, RadioList.class);
                    }
					 startActivity(myIntent);
			}

		});



        String type = getIntent().getStringExtra("type");

		w = (WebView) findViewById(R.id.webView);
		w.setWebViewClient(new PageClient()); // see below

		// Initial scale 1, together with overview mode and a wide viewport, makes pages open
		// zoomed out to fit their full width.
		w.setInitialScale(1);
		w.getSettings().setLoadWithOverviewMode(true);
		w.getSettings().setUseWideViewPort(true);
		w.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		w.setScrollbarFadingEnabled(false);
		w.getSettings().setAppCacheEnabled(true);

		// Offline, cached copies are used even when stale, and the network is tried only on a
		// cache miss. JavaScript stays on only for types containing "load", such as
		// "loadshedding"; each asset type below turns it back on anyway.
		if (!isOnline()) {

			w.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (!type.toLowerCase().contains("load")) {
                w.getSettings().setJavaScriptEnabled(false);
			}
			else{
                w.getSettings().setJavaScriptEnabled(true);

			}
		} else {
			w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			w.getSettings().setJavaScriptEnabled(true);
		}
        w.getSettings().setDomStorageEnabled(true);

		Uri url=null;
		// set when a page from the app's assets has already been loaded
		boolean localPage = false;
        // These are separate ifs run in order, not an else-if chain; each compares type for
        // equality, so at most one matches, except where calendar rewrites type.
        if(type.equals("all")){

            url=Uri.parse("http://"  + siteName + ".example/redirectvideo.html");
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Latest News/Video</font>"));
        }

        if(type.equals("video")){

            url=Uri.parse("http://"  + siteName + ".example/nepalifmstuff/redirectvideo.html");
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Video</font>"));
        }

		if(type.equals("tvseries")){

			url=Uri.parse("http://" +siteName + ".example/nepalifmstuff/Video.aspx?../nepalifmvideo/comedytvseries.xml");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Nepali Comedy</font>"));
		}

       if(type.equals("news")){

            url=Uri.parse("http://" + siteName + ".example/redirectnews.html");
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>News</font>"));
        }

        if(type.equals("calendar")){

		if(isOnline()) {
			url=Uri.parse("http://" + siteName + ".example/nepalifmstuff/NepaliCalendar.html#mynepal");
		}
		else
		{
            // Offline, calendar falls through to the bundled patro: type is rewritten so the
            // nepalipatroOffline check further down matches, which works only because that check
            // comes after this one.
            type="nepalipatroOffline";
		}
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Nepali Patro</font>"));
        }

        if(type.equals("currency")){
            url=Uri.parse("http://"  + siteName + ".example/nepalifmstuff/currency.html#mynepal");
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Currency</font>"));
        }

        if(type.equals("movies")){
            url=Uri.parse("http://"  + siteName + ".example/nepalifmstuff/movies.html#mynepal");
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Movies</font>"));
        }

        // No title is set for this type.
        if(type.equals("facebook")) {
            url=Uri.parse("https://www.facebook.com/exampleapp");
        }

		// Asset pages load right away and set localPage, so the final branch does not finish the
		// activity for lacking a url.
		if(type.equals("jokes")  ){
            w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl("file:///android_asset/Jokes_allnew.html");
			localPage = true;
		}

		if(type.equals("nepalipatroOffline")){
            w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl("file:///android_asset/index.html");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Offline Patro</font>"));
			localPage = true;
		}

		if(type.equals("nepalipatrotoday")){
            w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl("file:///android_asset/today.html");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Today</font>"));
			localPage = true;
		}

		if(type.equals("game1")){
            w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl("file:///android_asset/PlusMinusGame.html");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Offline Game</font>"));
			localPage = true;
		}

		if(type.equals("nationalsong")){
            w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl("file:///android_asset/anthem.html");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>National Song</font>"));
			localPage = true;
		}

		// Loadshedding loads here, and the else chain below is skipped for it, so its url is not
		// loaded a second time.
		if(type.equals("loadshedding")){

			url=Uri.parse("http://" + siteName + ".example/nepalifmstuff/loadshedding.html");
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>LoadShedding</font>"));
			w.loadUrl(url.toString());
		}

        else if(type.contains("http")){
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>विविध</font>"));
            if(savedState==null) {
                w.loadUrl(type);
            } else {
                w.restoreState(savedState);
            }
        }

		else if(!localPage){
        if(url==null){
            finish();
        }
        else {
            w.loadUrl(url.toString());
        }
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_menu, menu);
        // Forces the menuNepaliFM item in main_activity_menu to be visible on this screen.
        menu.findItem(R.id.menuNepaliFM).setVisible(true);
        return true;
	}

	/**
	 * Keeps link navigation inside w, shows a progress overlay while pages load, and replaces
	 * failed loads with a bundled error page.
	 */
	private class PageClient extends WebViewClient {

		/**
		 * Two seconds after a page starts, the overlay is dismissed and the field cleared;
		 * clearing the field is what lets the next page start show a new overlay.
		 */
		private void dismissLater() {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressHud.dismiss();
					progressHud = null;
				}
			}, 2000);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses without clearing the field, so until the timer from dismissLater fires,
			// further page starts show no new overlay.
			if (progressHud != null) {
				progressHud.dismiss();
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			try {
				// The null check stops redirects and quick successive loads from stacking
				// overlays. Any exception while building or showing the overlay is ignored, and
				// the page keeps loading.
				if (progressHud == null) {
					KProgressHUD hud = KProgressHUD.create(WebViewMyNepal.this).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
							.setLabel("Please wait").setDetailsLabel("Loading..").setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f);

					hud.show();
					progressHud = hud;
					dismissLater();
				}
			} catch (Exception ex) {

			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if(view.canGoBack()){
				view.goBack();
			}
			// The error description appears as a short toast at the top of the screen, and the
			// bundled error.html then replaces the page in w.
			Toast toast = Toast.makeText(getBaseContext(), description, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
			w.loadUrl("file:///android_asset/error.html");
		}

		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		    	String message = "";
		    	
		        // Error codes not listed here leave the message empty.
		        switch (error.getPrimaryError()) {
		        case SslError.SSL_UNTRUSTED:
		            message = "The certificate authority is not trusted";
		            break;
		        case SslError.SSL_EXPIRED:
		            message = "The certificate has expired";
		            break;
		        case SslError.SSL_IDMISMATCH:
		            message = "Hostname mismatch";
		            break;
		        case SslError.SSL_NOTYETVALID:
		            message = "The certificate is not yet valid";
		            break;
		   
		        case SslError.SSL_DATE_INVALID:
		            message = "The date of the certificate is invalid";
		            break;
		            
		        case SslError.SSL_INVALID:
		            message = "A generic error occurred";
		        }   
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewMyNepal.this);
		        builder.setMessage(message);
		        // The page is never loaded past a certificate error.
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                handler.cancel();
		            }
		        });
		        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                handler.cancel();
		            }
		        });
		        final AlertDialog dialog = builder.create();
		        
		        dialog.show();
		    }

		/**
		 * Always returns true, so the WebView never navigates on its own: each branch either hands
		 * the URL to another app or loads it explicitly.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links with the vnd.youtube: scheme go to an external app; any failure to start it
			// shows a toast instead.
			if(url.startsWith("vnd.youtube:")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				}
				catch(Exception e) {
					Toast.makeText(view.getContext(),
							"Seems like you don't have youtube player in your device, Video can not be played.",
							Toast.LENGTH_LONG
					).show();
				}

				return true;
			}
			// Only URLs that end exactly in .mp3 match: "a.mp3?x=1" falls through and loads in the
			// page instead.
			if(url.endsWith(".mp3")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/*");
				try {
                    WebViewMyNepal.this.startActivity(intent);
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(view.getContext(),
							"Seems like you don't have music player in your device, Audio can not be played.",
							Toast.LENGTH_LONG).show();

				}

                return true;
            }
			// "live" is matched case-insensitively and "videosfiles" case-sensitively. These URLs
			// install a plain WebChromeClient on w before loading, and that client stays in place
			// for later pages.
			if ( url.contains("videosfiles") || url.toLowerCase().contains("live")){
			    w.setWebChromeClient(new WebChromeClient());
				w.loadUrl(url);
                return true;
			}
			view.loadUrl(url);
			return true;
		}

	}

    /**
     * Stops MediaPlayerService, then finishes only this activity; other activities in the task
     * remain.
     */
    public void closeApp() {
			stopService(new Intent(WebViewMyNepal.this, MediaPlayerService.class));
		finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any child views from w after the superclass teardown.
		w.setFocusable(true);
		w.removeAllViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; once the history is exhausted, the activity
		// finishes and opens MainScreen. Back always returns true, while other keys return false
		// without reaching the superclass, so they are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (w.canGoBack()) {
				w.goBack();
			} else {
				if (progressHud != null) {
					progressHud.dismiss();
				}
				finish();
				Intent anIntent = new Intent(this, MainScreen.class);
				startActivity(anIntent);

			}

			return true;
		}
		return false;
	}


	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home starts MainScreen but leaves this activity underneath, unlike the up arrow
			// below, which finishes this activity first.
			case R.id.menuHome:
				if (progressHud != null) {
					progressHud.dismiss();
				}
				Intent myIntent = new Intent(this, MainScreen.class);
				startActivity(myIntent);
				return true;
			case android.R.id.home:
				if (progressHud != null) {
					progressHud.dismiss();
				}
				finish();
				Intent intent = new Intent(this, MainScreen.class);
				startActivity(intent);
				return true;
                case R.id.menuNepaliFM:
                    Intent anIntent;
                    if (((MyNepalApplication) getApplication()).radioPlaying == true) {
                        anIntent = new Intent(this, MainActivity.class);
                        anIntent.putExtra("type", ((MyNepalApplication) getApplication()).playingType);
                    } else {
                        anIntent = new Intent(this, RadioList.class);
                    }

                    startActivity(anIntent);
                    return true;
				case R.id.menuFacebook:
					// Starts another instance of this activity on top of the current one, for the
					// type that onCreate maps to its social page URL.
					Intent webview = new Intent(this, WebViewMyNepal.class);
					webview.putExtra("type", "facebook");
					startActivity(webview);
					return true;
                case R.id.menuClearCache:
					// Passing true also deletes the disk cache files, not just the in-memory
					// cache.
					w.clearCache(true);
                    return true;
                case R.id.menuClose:
                    closeApp();
                    return true;
                // The menuReload item runs shareApp, and menuChat below runs openMarket.
                case R.id.menuReload:
                    shareApp();
                    return true;
                case R.id.menuChat:
					openMarket();
					return true;
                case R.id.menuAbout:
                    openAbout();
                    return true;
				default:
					return super.onOptionsItemSelected(item);
		}

	} // onOptionsItemSelected()
	}
