/*
 * Shows one program's home screen: action-bar tabs kept in step with a ViewPager whose pages are a
 * timeline feed, a lounge and a followers list. The program arrives either as a parcelable extra
 * or, when isLoadProg is set, by looking up the ProgId extra in the local database before the tabs
 * are built. A VIEW intent carrying a link is turned into a program id and the screen restarts
 * itself with that id. The current program is kept in a static field that the pager adapter, the
 * about page launch and setProgParticipation all read. A bottom ad banner of one of two kinds is
 * chosen from shared preferences, shown or hidden by its load callbacks, and paused or resumed
 * with the activity lifecycle.
 */
package com.evnenia.comedynightwithkapil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.fragment.FragmentLounge;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Acts as its own click, tab and page-change listener, and carries out the AdBannerActivities
 * banner contract for this screen.
 */
public class ProgHome extends     TrackedActionBarActivity implements

     View.OnClickListener, ActionBar.TabListener, ViewPager.OnPageChangeListener, AdBannerActivities{
	protected static final String TAG = "ProgHome::";
	private ActionBar actionBar;
	private ViewPager vpProgHome;
	/**
	 * landingTabIndex stays 0 unless the launch page type is 7 or 8, which makes it 1;
	 * numOfTabSize comes from the length of the chosen tab-name array.
	 */
	private int numOfTabSize, launchPageType, landingTabIndex;
	private String[] arrTabName;
	private ViewPagerProgHomeAdapter adapterVPProgHome;
	/**
	 * Static and public so other code can read or change the program on show; it holds whichever
	 * program the latest instance loaded.
	 */
	public static Program program=null;
	private TextView txtNoData;
	private ProgressBar loader;
	private String progName, progId;
	private boolean isLoadProg = false;
	/**
	 * Set to the newest instance in onCreate so the static finishActivity can close it from
	 * elsewhere.
	 */
	private static Activity activity;
    private Typeface typeface, typefaceBold;
    private static CountDownTimer timerLiveStream;
    private SharedPreferences sharedPref;
    private PublisherAdView adViewPub;
    private AdtechBannerView adBannerAdTech;
    private RelativeLayout rlAdContainer = null;
    private boolean isAdLoaded = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the overlay request comes first;
        // it only applies on API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		setContentView(R.layout.prog_home);
		Log.e(TAG, "onCreate() is called");
		try {
		    activity = this;
		    typeface = CustomFont.get(this);
		    typefaceBold = CustomFont.getBold(this);
	        // May be null when the screen is opened by ProgId; in that case the database lookup
	        // fills the static field later.
	        program = (Program) getIntent().getParcelableExtra("com.evnenia.comedynightwithkapil.ChildData");
	        actionBar = getSupportActionBar();
	        actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        sharedPref = getApplicationContext().getSharedPreferences("CNWKSharedPref", Context.MODE_PRIVATE);
	        vpProgHome = (ViewPager) findViewById(R.id.vp_prog_home);
	        txtNoData = (TextView) findViewById(R.id.txt_no_data);
	        loader = (ProgressBar) findViewById(R.id.pb_prog_home);
	        Bundle bundleExtra = getIntent().getExtras();
			// With no extras at all neither path runs, so no tabs, pager adapter or ad banner are
			// set up here.
			if (bundleExtra!=null) {
			    isLoadProg = bundleExtra.getBoolean("isLoadProg", false);
			    launchPageType = bundleExtra.getInt("launchPageType");
			    // Launch page types 7 and 8 open on the second tab (the lounge page); the bound
			    // check in initProgHome skips it if fewer tabs exist.
			    if(launchPageType == 7 || launchPageType == 8) {
			        landingTabIndex = 1;
                }
			    // The title is cleared until the lookup finds the program, since the parcelable
			    // extra cannot be relied on in this path.
			    if(isLoadProg) {
    			    progId = bundleExtra.getString("ProgId");
    			    Log.e(TAG, "ProgId from intent : "+progId);
    	            actionBar.setTitle("");
                    getProgramFromLocalDB();
			    } else {
			        initProgHome();
			    }
			}
			// Runs on the launch intent as well as in onNewIntent, so a link that creates a fresh
			// instance is handled too.
			handleIntent(getIntent());
            // Being offline only shows a dialog; setup has already run and is not stopped.
            if(!InternetConnectivity.isInternetConnected(ProgHome.this)) {
                Util.showNoInternetDialog(ProgHome.this);
            }
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
    }
    
    /**
     * Hides the pager and the no-data text and shows the loader, then reads the program by progId
     * synchronously and closes the source right away. If a row is found, it becomes the shared
     * static program and the tabs are built; if not, only the no-data text stays visible.
     * Exceptions are logged and leave the views as they were at that point.
     */
    private void getProgramFromLocalDB() {
        try {
            vpProgHome.setVisibility(View.GONE);
            txtNoData.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            ProgDataSource progDataSource = new ProgDataSource(ProgHome.this);
            progDataSource.open();
            // The local variable shadows the static field; the static one is only replaced when a
            // row was found, so a failed lookup leaves it untouched.
            Program program = progDataSource.getProgramByProgId(progId);
            progDataSource.close();
            if(program != null) {
                vpProgHome.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                ProgHome.program = program;
                initProgHome();
                return;
            }
            txtNoData.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }
    
    /**
     * Needs the static program to be non-null with a non-null category; otherwise the exception is
     * caught and logged, and tabs added before that point stay.
     */
    private void initProgHome() {
        try {
            progId = program.getId();
            progName = program.getName();
            if(!Util.isEmptyString(progName)) {
                actionBar.setTitle(progName);
            } else {
                actionBar.setTitle("");
            }
            String cat =program.getCategory();
            // Both non-fiction categories, compared ignoring case, get the non-fiction tab names;
            // every other category gets the fiction ones. The array's length alone sets how many
            // tabs and pages exist.
            if(cat.equalsIgnoreCase("NonFiction") || cat.equalsIgnoreCase("NonFictionWithoutVoting")) {
                arrTabName = getResources().getStringArray(R.array.pager_strip_name_non_fiction_prog_home);
            } else {
                arrTabName = getResources().getStringArray(R.array.pager_strip_name_fiction_prog_home);
            }
            numOfTabSize = arrTabName.length;
            // Each tab gets this activity as listener and a custom view styled by position, so
            // tabs are added in the same order as the pager pages.
            for (int i = 0; i < numOfTabSize; i++) {
                ActionBar.Tab tab = actionBar.newTab();
                tab.setTabListener(this);
                tab.setCustomView(getTabView(i, arrTabName));
                actionBar.addTab(tab);
            }
            adapterVPProgHome = new ViewPagerProgHomeAdapter(getSupportFragmentManager());
            // The limit equals the tab count, so with 3 tabs every fragment stays alive while you
            // swipe and none is rebuilt.
            vpProgHome.setOffscreenPageLimit(numOfTabSize);
            vpProgHome.setAdapter(adapterVPProgHome);
            vpProgHome.setOnPageChangeListener(this);
            // The container must be looked up before checkAndShowAdBanner, which reads this field
            // through its arguments.
            rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_prog_home);
            checkAndShowAdBanner(this, sharedPref);
            // For example landingTabIndex 1 with 3 tabs opens on page 1; with a single tab the
            // check fails and the pager stays on page 0.
            if(landingTabIndex >= 0 && landingTabIndex < numOfTabSize) {
                vpProgHome.setCurrentItem(landingTabIndex);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }
	
    /**
     * Builds page fragments on demand from the activity's progId, progName, launchPageType and
     * static program, so those must be set before the pager first asks for a page.
     */
    private class ViewPagerProgHomeAdapter extends FragmentPagerAdapter {

		public ViewPagerProgHomeAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
			try {
			    switch (index) {
			    case 0:
			        // The feed page only needs the program id; the other arguments are passed
			        // through unchanged.
			        fragment = FragmentTimelineFeeds.newInstance(index, 2, progId, 3, true);
			        break;
	            case 1:
	                // The lounge page takes its schedule id, id, hashtag, name and category from
	                // the static program plus the launch page type.
	                fragment = FragmentLounge.newInstance(index, program.getScheduleId(), program.getId(), program.getHashTag(), program.getName(), program.getCategory(), launchPageType);
	                break;
	            case 2:
	                fragment = FragmentFollowers.newInstance(progId, progName);
	                break;
			    }
			} catch(Exception ex) {
				Log.e("ProgHome::", ex);
			}
			// Returns null for any index other than 0, 1 or 2, or when building a fragment threw.
			return fragment;
		}

		@Override
		public int getCount() {
			// Follows the tab count, so the pager has exactly one page per tab.
			return numOfTabSize;
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);
        } catch(Exception ex) {
            Log.e("ProgHome::", ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { 
        try {
            // Forces the about item to show every time the menu is prepared.
            menu.findItem(R.id.action_about).setVisible(true);
        } catch(Exception ex) {
            Log.e("ProgHome::", ex);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, about passes the program under the same extra key onCreate
        // reads, and search starts the search request; every item, handled or not, returns true.
        switch (item.getItemId()) {
        case android.R.id.home:
            try {
                finish();
            } catch(Exception ex) {
                Log.e("ProgHome::", ex);
            }
            break;
        case R.id.action_about:
            Intent intent = new Intent(ProgHome.this, AboutProgPage.class);
            intent.putExtra("com.evnenia.comedynightwithkapil.ChildData", program);
            startActivity(intent);
            break;
        case R.id.action_search:
            onSearchRequested();
            break;
        }
        return true;
    }

    /**
     * Logs the click with Flurry, then opens the streaming screen only when connected and shows a
     * no-internet toast otherwise.
     */
    public void playLiveStreaming() {
        try {
            FlurryAgent.logEvent("LiveStreaming Click");
            if(InternetConnectivity.isInternetConnected(ProgHome.this)) {
                Intent intent = new Intent(ProgHome.this, StreamingBlankActivity.class);
                ProgHome.this.startActivity(intent);
            } else {
                Util.showToastNoInternet(ProgHome.this);
            }
        } catch(Exception ex) {
            Log.e("ProgHome::", ex);
        }
    }
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change asks for portrait again, so the screen stays in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Tab taps move the pager; onPageSelected does the reverse, which keeps both views pointing at
	 * the same index.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	    try {
	        actionBar.show();
	        vpProgHome.setCurrentItem(tab.getPosition());
	    } catch(Exception ex) {
	        Log.e("ProgHome::", ex);
	    }
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		try {
		    // The action bar is shown again and tab navigation set anew on every page change
		    // before the matching tab is selected.
		    actionBar.show();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setSelectedNavigationItem(position);
		} catch(Exception ex) {
			Log.e("ProgHome::", ex);
		}
	}

    /**
     * Inflates the tab layout with no parent, sets its bold label, and for positions 0 to 2 sets
     * that page's strip colour, icon selector and background selector while hiding the indicator.
     * Any other position keeps only the label; returns null if inflation fails.
     */
    @SuppressLint("InflateParams") private View getTabView(int position, String[] tabs) {
        View view = null;
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.custom_tab_prog_home, null);
            TextView txtTab = (TextView) view.findViewById(R.id.txt_tab);
            txtTab.setTypeface(typefaceBold);
            txtTab.setText(tabs[position]);

            ImageView imgTab = (ImageView) view.findViewById(R.id.img_tab);
            View stripBottom = view.findViewById(R.id.strip_tab_bottom);
            View tabIndicator = view.findViewById(R.id.img_tab_indicator);
            RelativeLayout rlTab = (RelativeLayout) view.findViewById(R.id.rl_tab);

            switch (position) {
            case 0:
                int color = getResources().getColor(R.color.tab_bottom_line_feeds);
                stripBottom.setBackgroundColor(color);
                tabIndicator.setVisibility(View.GONE);
                imgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.prog_home_tab_feeds_selector));
                rlTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector_feeds));
                break;
            case 1:
                color = getResources().getColor(R.color.tab_bottom_line_lounge);
                stripBottom.setBackgroundColor(color);
                tabIndicator.setVisibility(View.GONE);
                imgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.prog_home_tab_lounge_selector));
                rlTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector_lounge));
                break;
            case 2:
                color = getResources().getColor(R.color.tab_bottom_line_followers);
                stripBottom.setBackgroundColor(color);
                tabIndicator.setVisibility(View.GONE);
                imgTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.prog_home_tab_followers_selector));
                rlTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector_followers));
                break;
            }
        } catch (Exception ex) {
            Log.e("ProgHome::", ex);
        }
        return view;
    }
    
    /**
     * Resumes the PublisherAdView if one was made and asks the Adtech banner to load, so the
     * Adtech ad's first load happens here rather than when it is created.
     */
    @Override
	public void onResume() {
		super.onResume();
		try {
	        if (adViewPub != null) {
	            adViewPub.resume();
	        }
		    startAdTechBanner();
		} catch (Exception ex) {
			Log.e("ProgHome::", ex);
		}
	}

	/**
	 * Pauses the PublisherAdView and stops the Adtech banner while the screen is not in front.
	 */
	@Override
	public void onPause() {
		try {
	        if (adViewPub != null) {
	            adViewPub.pause();
	        }
			super.onPause();
			stopAdTechBanner();
		} catch (Exception ex) {
			Log.e("ProgHome::", ex);
		}
	}
	
	/**
	 * Destroys the PublisherAdView if one exists and cancels the static live-stream timer when it
	 * has been set.
	 */
	@Override
	protected void onDestroy() {
        try {
            if (adViewPub != null) {
                adViewPub.destroy();
            }
            super.onDestroy();
            Log.e("ProgHome::", "onDestory called");
            if(timerLiveStream !=null) {
                timerLiveStream.cancel();
            }
        } catch (Exception ex) {
            Log.e("ProgHome::", ex);
        }
	}

    /**
     * Logs the page view with Flurry and refreshes the options menu through the platform call on
     * API 11 and up, or the support call below that.
     */
    @Override
    public void onStart(){
        super.onStart();
        try {
            FlurryAgent.logEvent("ProgramHome Page");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            } else {
                supportInvalidateOptionsMenu();
            }
        } catch(Exception ex) {
            Log.e("ProgHome::", ex);
        }
    }
    
    /**
     * Finishes the latest instance, if any, from code that has no reference to it.
     */
    public static void finishActivity() {
        try {
            if(activity != null) {
                activity.finish();
            }
        } catch(Exception ex) {
            Log.e("ProgHome::", ex);
        } catch(Error er) {
            Log.e("ProgHome::", er);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("ProgHome::", "New Intent Arrived");
        handleIntent(intent);
    }
    
    /**
     * Only VIEW and SEARCH actions are handled; a null action or intent does nothing. For a VIEW
     * link the last path segment is read as the local auto id and mapped to a program id through
     * the database.
     */
    private void handleIntent(Intent intent) {
    	  Log.e("ProgHome::", "Handle Intent is called ");
        if(intent != null){
            try {
                String strAction = intent.getAction();
                if(strAction != null){
                    if (strAction.equals(Intent.ACTION_VIEW)) {
                    	Log.e("ProgHome::", "Action View ");
                        Uri uriSel = intent.getData();
                        // A link with no data throws here; the catch below logs it and the screen
                        // stays as it is.
                        String id = uriSel.getLastPathSegment();
                        ProgDataSource showDataSource = new ProgDataSource(ProgHome.this);
                        showDataSource.open();
                        String programId = showDataSource.getProgIdByAutoId(Util.parseInt(id));
                        showDataSource.close();
                        // The current intent is reused, so its other extras go along, with ProgId
                        // and isLoadProg added; its action is cleared so the new screen does not
                        // handle the link again.
                        Intent intentProgHome = getIntent();
                        // The screen finishes first and then starts again with the updated intent,
                        // so the restarted instance takes the isLoadProg path in onCreate.
                        finish();
                        intentProgHome.putExtra("ProgId", programId);
                        intentProgHome.putExtra("isLoadProg", true);
                        intentProgHome.setAction(null);
                        startActivity(intentProgHome);
                    } else if (strAction.equals(Intent.ACTION_SEARCH)) {
                    	Log.e("ProgHome::", "Action Search");
                    }
                }
            } catch(Exception ex) {
                Log.e("ProgHome::", ex);
            }
        }
    }
    
    /**
     * Acts only when a program is loaded and id matches its schedule id, ignoring case.
     * Participation is flipped whatever isFollow says, then the count moves one step: following
     * from 0 gives 1, from 5 gives 6; unfollowing from 5 gives 4, from 0 stays 0, so it never goes
     * below zero.
     */
    public static void setProgParticipation(boolean isFollow, String id) {
	      try {
		      if(program != null && !Util.isEmptyString(id) && id.equalsIgnoreCase(program.getScheduleId())) {
	          program.setParticipation(!program.isParticipation());
	          if(isFollow) {
	            if(program.getPartCount() > 0) {
	              program.setPartCount(program.getPartCount() + 1);
	            } else {
	              program.setPartCount(1);
	            }              
	          } else {
	            if(program.getPartCount() > 0) {
	              program.setPartCount(program.getPartCount() - 1);
	            } else {
	              program.setPartCount(0);
	            }
	          }
	        }  
	      } catch (Exception ex) {
	        Log.e("ProgHome::", ex);
	      } catch(Error er) {
	        Log.e("ProgHome::", er);
	      }
	}
    
    @Override
    public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
        try {
            Log.e(TAG, "checkAndShowAdBanner called");
            if(sharedPref.getBoolean("isAdBannerEnabledPage", false)) {
                Log.e(TAG, "Ad Banner is enabled");
                if(1 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
                    initAdMobBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
                } else if(2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
                    initAdTechBanner(activity, rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
                }
            } else {
                Log.e(TAG, "Ad Banner is disabled");
                hideAdBanner(rlAdContainer);
            }
        } catch(Exception ex) {
            Log.e(TAG, ex);
        }
    }
    
    @Override
    public void initAdTechBanner(Activity activity, final RelativeLayout rlContainer, String alias) {
        try {
            Log.e(TAG, "initAdTechBanner called");
            adBannerAdTech = new AdtechBannerView(activity);
            AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(R.string.app_name));
            config.setDomain("a.adtech.de");
            config.setAlias(alias);
            config.setNetworkId(1624);
            config.setSubnetworkId(1);
            config.enableImageBannerResize(true);
            adBannerAdTech.setAdConfiguration(config);
            adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {

                @Override
                public void onAdSuspend() {
                }
                
                @Override
                public void onAdSuccess() {
                    try {
                        Log.e(TAG, "Adtech onAdSuccess");
                        isAdLoaded = true;
                        showAdBanner(rlContainer);
                    } catch(Exception ex) {
                        Log.e(TAG, ex);
                    }
                }
                
                @Override
                public void onAdResume() {
                }
                
                @Override
                public void onAdLeave() {
                }
                
                @Override
                public void onAdFailure(ErrorCause cause) {
                    try {
                        Log.e(TAG, "Adtech onAdFailure: "+cause.toString());
                        hideAdBanner(rlContainer);
                    } catch(Exception ex) {
                        Log.e(TAG, ex);
                    }
                }
            });
            rlContainer.removeAllViews();
            rlContainer.addView(adBannerAdTech);
        } catch(Exception ex) {
            Log.e(TAG, ex);
        }
    }
    
    @Override
    public void startAdTechBanner() {
        try {
            // Reads the same preference flag and type as checkAndShowAdBanner, so load is only
            // tried when an Adtech banner would have been made.
            if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
                if(adBannerAdTech != null) {
                    adBannerAdTech.load();
                } else {
                    Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
                }
                Log.e(TAG, "Ad Tech Banner is loaded");
            } else {
                Log.e(TAG, "Ad Tech Banner is not loaded");
            }
        } catch(Exception ex) {
            Log.e(TAG, ex);
        } catch(Error er) {
            Log.e(TAG, er);
        }
    }
    
    @Override
    public void stopAdTechBanner() {
        try {
            // Uses the same flag and type test as the start call, so stop only reaches the Adtech
            // banner in that configuration.
            if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
                if(adBannerAdTech != null) {
                    adBannerAdTech.stop();
                } else {
                    Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
                }
                Log.e(TAG, "Ad Tech Banner stopped");
            } else {
                Log.e(TAG, "Ad Tech Banner not stopped");
            }
        }  catch(Exception ex) {
            Log.e(TAG, ex);
        } catch(Error er) {
            Log.e(TAG, er);
        }
    }
    
    @Override
    public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {
        try {
            Log.e(TAG, "initAdMobBanner called");
            adViewPub = new PublisherAdView(activity);
            adViewPub.setAdSizes(AdSize.BANNER);
            adViewPub.setAdUnitId(adUnitId);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adViewPub.setAdListener(new AdListener() {
                
                @Override
                public void onAdLoaded() {
                    isAdLoaded = true;
                    Log.e(TAG, "onAdLoaded");
                    showAdBanner(rlContainer);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isAdLoaded = false;
                    Log.e(TAG, "onAdFailedToLoad");
                    // Each known error code only adds a log line; whatever the code, the container
                    // is hidden afterwards.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        Log.e(TAG, "error code: internal error");
                    }
                    if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        Log.e(TAG, "error code: invalid request");
                    }
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        Log.e(TAG, "error code: network error");
                    }
                    if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        Log.e(TAG, "error code: no fill");
                    }
                    hideAdBanner(rlContainer);
                }
                
                @Override
                public void onAdOpened() {
                    Log.e(TAG, "onAdOpened");
                }
                
                @Override
                public void onAdClosed() {
                    Log.e(TAG, "onAdClosed");
                }
                
                @Override
                public void onAdLeftApplication() {
                    Log.e(TAG, "onAdLeftApplication");
                }
            });
            adViewPub.loadAd(adRequest);
            rlContainer.removeAllViews();
            rlContainer.addView(adViewPub);
        } catch(Exception ex) {
            Log.e(TAG, ex);
        }
    }
    
    @Override
    public void showAdBanner(RelativeLayout rlAdContainer) {
        try {
            Log.e(TAG, "showAdBanner called");
            if(rlAdContainer != null) {
                rlAdContainer.setVisibility(View.VISIBLE);
            }
        } catch(Exception ex) {
            Log.e(TAG, ex);
        } 
    }
    
    @Override
    public void hideAdBanner(RelativeLayout rlAdContainer) {
        try {
            Log.e(TAG, "hideAdBanner called");
            if(rlAdContainer != null) {
                rlAdContainer.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            Log.e(TAG, ex);
        } 
    }
}
