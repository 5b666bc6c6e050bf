/*
 * Hosts the provider's main screen: bottom-bar tabs whose fragments a TabNavigator manages, a
 * toolbar search that looks up one service request by query, and routing of push-notification
 * launches to detail screens. The user JSON stored under "provider_user" is parsed in onCreate,
 * onTabSelected and createTabFragment. Its admin flag picks either five tabs or three, so the
 * bar's item set, the navigator's fragment count and the id-to-index mapping must stay in step.
 * Bar taps go through onTabSelected into the navigator, which calls createTabFragment to build
 * each tab and reports changes back to update the Up arrow. Each resume refetches the agent to
 * store the internal flag.
 */
package com.lorleto.provider.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.lorleto.bottombar.BottomBar;
import com.lorleto.bottombar.OnTabReselectListener;
import com.lorleto.bottombar.OnTabSelectListener;
import com.lorleto.provider.R;
import com.lorleto.provider.adapter.SearchSuggestionAdapter;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.fcm.PushPayload;
import com.lorleto.provider.models.Agent;
import com.lorleto.provider.models.ServiceRequest;
import com.lorleto.provider.models.User;
import com.lorleto.provider.ui.fragments.BaseFragment;
import com.lorleto.provider.ui.fragments.CalendarFragment;
import com.lorleto.provider.ui.fragments.HomeFragment;
import com.lorleto.provider.ui.fragments.NotificationListFragment;
import com.lorleto.provider.ui.fragments.ProfileFragment;
import com.lorleto.provider.ui.fragments.TicketsFragment;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.utils.transition.TabNavigator;
import com.lorleto.provider.views.LoadingDialog;
import com.lorleto.provider.views.MaterialSearchView;

/**
 * Handles to display different screens.
 */

public class MainActivity extends AppCompatActivity
    implements
    OnTabSelectListener,
    OnTabReselectListener,
    SearchSuggestionAdapter.OnSuggestionClickListener,
    BaseFragment.Host,
    TabNavigator.OnTabChangeListener,
    TabNavigator.TabFragmentFactory,
    MaterialSearchView.OnQueryTextListener,
    MaterialSearchView.SearchViewListener {

  // progress dialog
  private LoadingDialog loadingDialog;

  private static final String TAG = MainActivity.class.getSimpleName();

  // bottom navigation view
  private BottomBar bottomBar;

  // tab navigator
  private TabNavigator tabController;

  private MaterialSearchView searchView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    // instantiate LoadingDialog
    this.loadingDialog = new LoadingDialog(this);

    // Only extras holding the payload key count as a notification launch. The dialog shown here is
    // hidden again first thing in handleNotification.
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null && bundle.containsKey("notification_payload")) {
        // get notification payload
        loadingDialog.show();
        handleNotification(bundle.getParcelable("notification_payload"));
      }
    }

    // The search view and bottom bar are looked up only after any notification launch has been
    // routed, so handleNotification must not touch them.
    searchView = findViewById(R.id.search_view_holder);

    // finding the view
    bottomBar = findViewById(R.id.bottomBar);

    // The adapter receives this activity both as its context and as its click listener, so
    // suggestion taps arrive in onSuggestionClick.
    SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(this, this);
    searchView.setSearchRecyclerAdapter(adapter);
    searchView.setOnVisibilityListener(this);
    searchView.setOnQueryTextListener(this);

    // Separators are added to the suggestion list only if the divider drawable resolves; otherwise
    // the list shows none.
    Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    if (divider != null) {
      itemDecoration.setDrawable(divider);
      searchView.getRecyclerView().addItemDecoration(itemDecoration);
    }

    // get user from prefs
    Gson gson = new Gson();
    // The stored JSON becomes a User. Admins get the five-item tab set and a navigator with five
    // fragment slots; everyone else gets the three-item set and three slots. savedInstanceState
    // goes to the builder, paired with saveState in onSaveInstanceState.
    String userString = Prefs.getString("provider_user");
    User user = gson.fromJson(userString, User.class);
    if (user.isAdmin()) {
      bottomBar.setItems(R.xml.tabs);
      tabController = TabNavigator.builder(savedInstanceState, getSupportFragmentManager(), R.id.container)
              .setChangeListener(this)
              .setFragmentFactory(this, 5)
              .build();
    } else {
      bottomBar.setItems(R.xml.tabs_personnel);
      tabController = TabNavigator.builder(savedInstanceState, getSupportFragmentManager(), R.id.container)
              .setChangeListener(this)
              .setFragmentFactory(this, 3)
              .build();
    }

    bottomBar.setOnTabSelectListener(this);
    bottomBar.setOnTabReselectListener(this);

    // Tab 0 is selected only on a fresh start, so a recreated activity does not reset the
    // selection here.
    if (savedInstanceState == null) {
      bottomBar.selectTab(0);
    }

    // send push id to the server
    sendPushToken();
  }

  /**
   * Registers only when a non-empty token is stored. The device string joins model and OS release,
   * as "Android <model> OS: <release>". The null callback means the result is not handled here.
   */
  private void sendPushToken() {
    String pushToken = Prefs.getString("push_token");
    if (pushToken.length() > 0) {
      String deviceModel = "Android " + android.os.Build.MODEL + " OS: " + android.os.Build.VERSION.RELEASE;
      ApiRepository.getInstance().registerForPush(pushToken, "android", 11, deviceModel, null);
    }
  }

  /**
   * Opening the search moves focus into its text field; closing it hides the keyboard again.
   */
  @Override
  public boolean onSearchOpened() {
    searchView.getEditText().requestFocus();
    return true;
  }

  @Override
  public boolean onSearchClosed() {
    AppUtils.hideKeyboard(this, searchView);
    return true;
  }

  /**
   * Writes the navigator's state into the bundle that onCreate later hands back to
   * TabNavigator.builder.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (tabController != null) {
      tabController.saveState(outState);
    }
  }

  /**
   * Back is consumed in this order: an open search closes first, then a tab that is deeper than
   * its root pops one level, and only at a root does the activity handle back itself.
   */
  @Override
  public void onBackPressed() {
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    } else if (!tabController.isAtRoot()) {
      tabController.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    loadUserInfo();
  }

  /**
   * Runs from onResume, so the "is_internal_provider" pref is refreshed each time the screen comes
   * to the front; an error leaves the previously stored value as it was.
   */
  private void loadUserInfo() {
    ApiRepository.getInstance().getAgent(new ApiCallback<Agent>() {
      @Override
      public void onSuccess(Agent resource) {
        // save is internal flag
        Prefs.saveBoolean("is_internal_provider", resource.isInternal());
      }

      @Override
      public void onError(ApiResponse error) {

      }

      @Override
      public void onFinish() {
        // user info loading finished
      }
    });
  }

  /**
   * A null or empty query returns false and does nothing. Otherwise the search text is cleared,
   * the search and its suggestions are closed, the keyboard is hidden using the content view's
   * window token, and a loading dialog covers the lookup. A match opens that request's details
   * screen.
   */
  @Override
  public boolean onSearchSubmit(String query) {
    if (!TextUtils.isEmpty(query)) {

      searchView.setSearchText("");
      searchView.closeSearch();
      searchView.dismissSuggestions();
      View view = findViewById(android.R.id.content);
      //hide keyboard
      if (view != null) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
      }
      loadingDialog.show();
      // depends on the response open next screen
      ApiRepository.getInstance().searchServiceRequest(query, new ApiCallback<ServiceRequest>() {
        @Override
        public void onSuccess(ServiceRequest resource) {
          // The dialog is hidden only while the activity is still alive, but navigation to the
          // details happens either way.
          if (!isFinishing()) {
            loadingDialog.hide();
          }
          Navigator.openRequestDetails(MainActivity.this, resource.getId());
        }

        @Override
        public void onError(ApiResponse error) {
          loadingDialog.hide();
          AlertDialogs.showAlert(MainActivity.this,
                  getResources().getString(R.string.error_title_something_went_wrong),
                  error.getMessage(),
                  null);
        }

        @Override
        public void onFinish() {
          loadingDialog.hide();
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Returning false with no other work means nothing is requested while the user types.
   */
  @Override
  public boolean onSearchTextChanged(String s) {
    return false;
  }

  /**
   * Maps the bar's item id to a navigator index. For admins the five ids map to 0 through 4. For
   * others, home, calendar and profile map to 0 through 2, so profile is index 2 here but 4 for
   * admins. An id outside the active set selects nothing. The menu is then invalidated so
   * onCreateOptionsMenu can show or hide search for the new tab.
   */
  @Override
  public void onTabSelected(int tabId) {
    Gson gson = new Gson();
    String userString = Prefs.getString("provider_user");
    User user = gson.fromJson(userString, User.class);
    if (user.isAdmin()) {
      switch (tabId) {
        case R.id.navigation_home:
          tabController.selectTab(0);
          break;
        case R.id.navigation_calendar:
          tabController.selectTab(1);
          break;
        case R.id.navigation_notifications:
          tabController.selectTab(2);
          break;
        case R.id.navigation_my_tickets:
          tabController.selectTab(3);
          break;
        case R.id.navigation_profile:
          tabController.selectTab(4);
          break;
      }
    } else {
      switch (tabId) {
        case R.id.navigation_home:
          tabController.selectTab(0);
          break;
        case R.id.navigation_calendar:
          tabController.selectTab(1);
          break;
        case R.id.navigation_profile:
          tabController.selectTab(2);
          break;
      }
    }
    invalidateOptionsMenu();
  }

  /**
   * Reselecting the current tab is passed straight to the navigator.
   */
  @Override
  public void onTabReselected(int tabId) {
    tabController.reselectTab();
  }

  /**
   * The navigator calls this for each slot it needs. The admin branch returns one fragment for
   * each index from 0 to 4. The non-admin branch treats 0 and 1 like the admin branch and returns
   * the profile fragment for 2, 3 or 4, which covers the index 2 set by onTabSelected. Any other
   * index falls through: the menu is invalidated and then the exception is thrown.
   */
  @Override
  public Fragment createTabFragment(int position) {
    Gson gson = new Gson();
    String userString = Prefs.getString("provider_user");
    User user = gson.fromJson(userString, User.class);
    if (user.isAdmin()) {
      switch (position) {
        case 0:
          return HomeFragment.newInstance(0);
        case 1:
          return CalendarFragment.newInstance(0);
        case 2:
          return NotificationListFragment.newInstance(0);
        case 3:
          return TicketsFragment.newInstance(0);
        case 4:
          return ProfileFragment.newInstance(0);
      }
    } else {
      switch (position) {
        case 0:
          return HomeFragment.newInstance(0);
        case 1:
          return CalendarFragment.newInstance(0);
        case 2:
        case 3:
        case 4:
          return ProfileFragment.newInstance(0);
      }
    }
    invalidateOptionsMenu();
    supportInvalidateOptionsMenu();
    throw new IllegalStateException("Need to send an index that we know");
  }

  /**
   * Both navigator callbacks show the Up arrow exactly when the current tab is not at its root,
   * for example after a fragment has been pushed onto the home tab.
   */
  @Override
  public void onTabPageSelected(Fragment currentFragment, int position) {
    if (getSupportActionBar() != null) {
      if (tabController != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(!tabController.isAtRoot());
      }
    }
  }

  @Override
  public void onTabFragmentChanged(Fragment fragment, TabNavigator.Tab tab) {
    if (getSupportActionBar() != null) {
      if (tabController != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(!tabController.isAtRoot());
      }
    }
  }

  /**
   * The search action is visible only at bar position 0. Because onTabSelected invalidates the
   * menu, this runs again after every tab switch.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    if (bottomBar.getCurrentTabPosition() == 0) {
      searchItem.setVisible(true);
    } else {
      searchItem.setVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Up pops the current tab's stack, matching the arrow state set by the navigator callbacks. The
   * search action opens the search view and toggles the keyboard.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        tabController.goBack();
        break;
      case R.id.action_search:
        searchView.openSearch();
        AppUtils.toggleKeyboard(MainActivity.this);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Picks a screen from the payload's type and related id. Type 30 opens request details, and 70
   * opens the request's comments with an empty name. Types 50, 60 and 80 open the ticket chat,
   * passing the related id as ticket id, as request id and as type text, with the fixed value 10
   * last.
   */
  private void handleNotification(PushPayload pushPayload) {
    int requestType = pushPayload.getType();
    loadingDialog.hide();
    // push types not listed here open no screen
    switch (requestType) {
      case 30:
        Navigator.openRequestDetails(this, pushPayload.getRelatedId());
        break;
      case 70:
        Navigator.openRequestComments(MainActivity.this,
                pushPayload.getRelatedId(),
                "");
        break;

      case 50:
      case 60:
      case 80:
        Navigator.openTicketsChat(MainActivity.this,
                pushPayload.getRelatedId(),
                pushPayload.getRelatedId(),
                String.valueOf(pushPayload.getRelatedId()),
                10);
        break;
    }
  }

  /**
   * Suggestion clicks are accepted but trigger nothing.
   */
  @Override
  public void onSuggestionClick(ServiceRequest serviceRequest) {

  }
}
