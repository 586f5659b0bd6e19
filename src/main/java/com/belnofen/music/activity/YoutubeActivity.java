/*
 * Presents a YouTube search screen. A submitted keyword goes out through YouTubeSearch, each page
 * of results comes back through onSuccess and is appended to a load-more list, and reaching the
 * list end asks for the next page using the last response's page token. A SearchResponse posted on
 * the "YoutubeList" event bus replaces the list in the same way, and a playlist-item response then
 * pages through GetPlaylistItems with the token held by GetUsernameTask. The latest response,
 * mSearchResponse, is shared state: its kind decides where each row's video id is read from and
 * which request fetches more. Rows can be played in the standalone YouTube player or queued into
 * the music list, and a settings menu starts account import through the account picker,
 * onActivityResult and GetUsernameTask.
 */
package com.belnofen.music.activity;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.belnofen.core.firebase.RemoteConfigUtil;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.YoutubeListItemAdapter;
import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.request.GetPlaylistItems;
import com.belnofen.music.api.request.YouTubeSearch;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.view.LoadingDialog;
import com.belnofen.music.youtube.GetUsernameTask;
import com.belnofen.music.youtube.YoutubeInfo;
import com.belnofen.music_v2.eventbox.EventManager;

import java.util.ArrayList;

/**
 * Acts as its own query listener and as the YouTubeSearch callback, so first-page and next-page
 * keyword searches both end in onSuccess or onFailure below.
 */
public class YoutubeActivity extends BaseActivity implements SearchView.OnQueryTextListener, YouTubeSearch.CallBack {
    //Account
    //REQUEST_CODE_PICK_ACCOUNT : 選擇使用者確認 account authority
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    //REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR : 無 GooglePlayServices
    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
    //REQUEST_CODE_RECOVER_FROM_AUTH_ERROR : 該憑證已被註銷
    private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1002;
    /**
     * OAuth2 scope string handed to GetUsernameTask together with the chosen account name.
     */
    private static final String mScopes = "oauth2:https://www.googleapis.com/auth/youtube";
    /**
     * Account name from the picker; it stays null until a pick succeeds, and getUsername reopens
     * the picker while it is null.
     */
    private String mEmail;

    private ImageButton ibSettings;
    private SearchView searchView;
    /**
     * These kind values are compared with mSearchResponse.getKind(). A playlist-item response
     * keeps the video id under snippet.resourceId and pages through GetPlaylistItems, while a
     * search response keeps it under id and pages through YouTubeSearch.
     */
    public String playlistItemListResponse = "youtube#playlistItemListResponse";
    public String searchListResponse = "youtube#searchListResponse";
    /**
     * Only the most recent page is kept here, while the adapter holds every page appended so far;
     * this page's next-page token drives the following load-more request.
     */
    private SearchResponse mSearchResponse;

    /**
     * Updated on every keystroke and on submit, and reused unchanged for each later page of the
     * same search.
     */
    public String searchKeyword = "";

    public RecyclerView recyclerView;
    public YoutubeListItemAdapter mAdapter;

    /**
     * Shown on submit and dismissed by the search callbacks; load-more requests do not show it.
     */
    protected LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_youtube);
        ibSettings = findViewById(R.id.ibSettings);
        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(false);
        searchView.setQueryHint(getString(R.string.youtube_keyword));
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts empty. With auto load-more on, scrolling to the last row fires onLoadMore, which
        // calls search with type 2 for the next page.
        mAdapter = new YoutubeListItemAdapter(new ArrayList<>());
        mAdapter.getLoadMoreModule();
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // load the next page when the list end is reached
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                search(YoutubeActivity.this, 2);
            }
        });

        // Only the add and play buttons inside a row reach the listener below; position indexes
        // the adapter's full data, across all appended pages.
        mAdapter.addChildClickViewIds(R.id.ibAdd, R.id.ibPlay);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.ibAdd) {
                    addVideo(position);
                } else if (view.getId() == R.id.ibPlay) {
                    play(position);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        setListener();

        // Tied to this activity's lifecycle through observe(this, ...). A posted response clears
        // the query and the list, then shows its items and becomes mSearchResponse; a null post
        // only empties the list. loadMoreComplete re-arms paging, which then follows the new
        // response's kind and token.
        LiveEventBus.get("YoutubeList", SearchResponse.class).observe(this, new Observer<SearchResponse>() {
            @Override
            public void onChanged(SearchResponse searchResponse) {
                searchView.setQuery("", false);
                searchView.setFocusable(false);
                //reset mAdapter
                mAdapter.setNewData(new ArrayList<>());
                if (searchResponse != null) {
                    mSearchResponse = searchResponse;
                    updateUI(mSearchResponse);
                }
                mAdapter.getLoadMoreModule();
                mAdapter.getLoadMoreModule().loadMoreComplete();
                searchView.clearFocus();
            }
        });
        mLoadingDialog = new LoadingDialog(this);
        // The fetch only fills a static field when it finishes, so nothing in onCreate waits for
        // it.
        fetchConfig();
    }

    /**
     * Asks Firebase Remote Config for values. On success it copies the YOUTUBE_DEVELOPER_KEY entry
     * into the static RemoteConfig field for other code to read; on failure it only shows a short
     * toast.
     */
    private void fetchConfig() {
        RemoteConfigUtil.fetchConfig(this, new RemoteConfigUtil.CallBack() {
            @Override
            public void onComplete(@NonNull Task<Void> task, @NonNull FirebaseRemoteConfig remoteConfig) {
                if (task.isSuccessful()) {
                    RemoteConfig.YOUTUBE_DEVELOPER_KEY = remoteConfig.getString("YOUTUBE_DEVELOPER_KEY");
                } else {
                    String msg = "發生異常!";
                    Toast.makeText(YoutubeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the row's video id from where the current response kind keeps it, builds a
     * standalone-player intent starting at 0 ms with autoplay and lightbox mode on, and starts it
     * only when the YouTube API service reports SUCCESS; otherwise it shows a toast and logs.
     */
    private void play(int position) {
        String videoId;
        SearchResponse.ItemsBean itemsBean = mAdapter.getData().get(position);
        if (mSearchResponse.getKind().equals(playlistItemListResponse)) {
            videoId = itemsBean.getSnippet().getResourceId().getVideoId();
        } else {
            videoId = itemsBean.getId().getVideoId();
        }
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, YoutubeInfo.DEVELOPER_KEY, videoId, 0, true, true);

        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
            //there is YouTube activity
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.has_not_youtube), Toast.LENGTH_LONG).show();
            LogUtil.d("isYouTubeApiServiceAvailable == false playing the video in webview");
        }
    }

    /**
     * Add youtube video to playList
     */
    private void addVideo(int position) {
        SearchResponse.ItemsBean itemsBean = mAdapter.getData().get(position);
        MusicInfo musicInfo = new MusicInfo();
        if (mSearchResponse.getKind().equals(playlistItemListResponse)) {
            musicInfo.setVideoId(itemsBean.getSnippet().getResourceId().getVideoId());
        } else {
            //搜尋影片列表
            musicInfo.setVideoId(itemsBean.getId().getVideoId());
            musicInfo.setLen(MediaDuration.parserDuration(itemsBean.getContentDetails().getDuration()));
        }
        musicInfo.setName(itemsBean.getSnippet().getTitle());
        musicInfo.setType(5);
        EventManager.addMusic(musicInfo);
        Toast.makeText(this, musicInfo.getName() + getString(R.string.already_added_to_the_playlist), Toast.LENGTH_SHORT).show();
    }

    /**
     * The settings button opens a popup menu. One item starts account import through
     * pickUserAccount; the other opens YoutubeSettingsActivity, whose static fields supply
     * maxResults, videoDuration and order for later requests.
     */
    private void setListener() {
        ibSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(YoutubeActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_youtube_settings, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuImportYoutube:
                                pickUserAccount();
                                break;

                            case R.id.menuSettings:
                                Intent intent = new Intent(YoutubeActivity.this, YoutubeSettingsActivity.class);
                                startActivity(intent);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Requires Google Play services; if they are not available, the status code is logged and a
     * toast is shown. Otherwise it opens the account picker, limited to Google accounts and not
     * forced to prompt, and the answer returns to onActivityResult under
     * REQUEST_CODE_PICK_ACCOUNT.
     */
    private void pickUserAccount() {
        int haveService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (haveService != ConnectionResult.SUCCESS) {
            LogUtil.e(String.valueOf(haveService));
            String msg = getString(R.string.gps_missing);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            String accountType = GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE;
            String[] accountTypes = new String[]{accountType};
            boolean alwaysPromptForAccount = false;
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    accountTypes, alwaysPromptForAccount, null,
                    null, null, null);
            startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // With the account name acquired, go get the auth token
                getUsername();
            } else if (resultCode == RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                LogUtil.d();
            }
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == RESULT_OK) {
            // Receiving a result that follows a GoogleAuthException, try auth again
            getUsername();
        }
        searchView.clearFocus();
    }

    /**
     * Callers may run off the main thread, so all UI work is posted through runOnUiThread. A Play
     * services availability error shows Google's error dialog, and a user-recoverable auth error
     * opens the intent it carries; both report back through onActivityResult and retry getUsername
     * on RESULT_OK. Any other exception type is not acted on.
     */
    public void handleException(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, YoutubeActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * Falls back to the picker when no account is known. Otherwise it starts GetUsernameTask for
     * the account and the YouTube scope, whose token nextPageSearch later reads through
     * GetUsernameTask.getToken().
     */
    private void getUsername() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            new GetUsernameTask(YoutubeActivity.this, mEmail, mScopes).execute();
        }
    }


    /**
     * Type 0 starts a new keyword search and type 2 loads the next page; any other value does
     * nothing. An empty keyword with type 0 only clears the list, while type 2 still goes ahead,
     * so playlist paging works with no keyword typed.
     */
    public void search(Context context, int type) {
        if (searchKeyword.equals("") && type == 0) {
            //reset mAdapter
            mAdapter.setNewData(new ArrayList<SearchResponse.ItemsBean>());
            return;
        }
        switch (type) {
            case 0:
                //first page search
                search(searchKeyword);
                break;

            case 2:
                //next page search
                nextPageSearch(searchKeyword);
                break;
        }
    }

    /**
     * 搜尋
     */
    private void search(String keyword) {
        //reset mAdapter
        mAdapter.setNewData(new ArrayList<SearchResponse.ItemsBean>());
        //發出request
        if (TextUtils.isEmpty(YoutubeSettingsActivity.videoDuration)) {
            // With no duration filter set, only page size and keyword are sent; otherwise the
            // settings' duration and order are sent too. The list was cleared just before, so the
            // new first page is not appended to older rows.
            new YouTubeSearch().call(YoutubeSettingsActivity.maxResults, keyword, this);
        } else {
            new YouTubeSearch().call(YoutubeSettingsActivity.maxResults, keyword,
                    YoutubeSettingsActivity.videoDuration, YoutubeSettingsActivity.order, this);
        }
    }

    /**
     * nextPage search
     */
    private void nextPageSearch(String keyword) {
        // With no shown response, or one without a kind, there is nothing to page from.
        if (mSearchResponse == null || TextUtils.isEmpty(mSearchResponse.getKind())) {
            return;
        }
        //playlist
        if (mSearchResponse.getKind().equals(playlistItemListResponse)) {
            // The playlist id is read from the first row of the latest page, so a page without
            // rows cannot be continued.
            if (mSearchResponse.getItems() == null || mSearchResponse.getItems().size() <= 0) {
                return;
            }
            // An empty next-page token means the last page has arrived, and loadMoreEnd stops
            // further load-more calls.
            if (TextUtils.isEmpty(mSearchResponse.getNextPageToken())) {
                mAdapter.getLoadMoreModule();
                mAdapter.getLoadMoreModule().loadMoreEnd();
                return;
            }
            // The OAuth token comes from GetUsernameTask, so playlist paging relies on an earlier
            // account import; the request reuses page size, duration and order from the settings
            // screen.
            String token = GetUsernameTask.getToken();
            new GetPlaylistItems().call(token, mSearchResponse.getNextPageToken(), YoutubeSettingsActivity.maxResults,
                    mSearchResponse.getItems().get(0).getPlayListId(), YoutubeSettingsActivity.videoDuration, YoutubeSettingsActivity.order,
                    new GetPlaylistItems.CallBack() {
                        @Override
                        public void onSuccess(SearchResponse searchResponse) {
                            // The page is appended and load-more re-armed, as for a search.
                            YoutubeActivity.this.onSuccess(searchResponse);
                        }

                        @Override
                        public void onFailure(ErrorObject errorObject) {
                            mLoadingDialog.dismiss();
                            searchView.clearFocus();
                            // The load-more row offers the failed page again.
                            mAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    });
            return;
        } else if (mSearchResponse.getKind().equals(searchListResponse)) {
            //search keyword
            if (TextUtils.isEmpty(mSearchResponse.getNextPageToken())) {
                mAdapter.getLoadMoreModule();
                mAdapter.getLoadMoreModule().loadMoreEnd();
                return;
            }
            // Search paging repeats the first-page request with the saved token added, so the same
            // keyword and filters apply to every page.
            if (TextUtils.isEmpty(YoutubeSettingsActivity.videoDuration)) {
                new YouTubeSearch().call(mSearchResponse.getNextPageToken(), YoutubeSettingsActivity.maxResults,
                        keyword, this);
            } else {
                new YouTubeSearch().call(mSearchResponse.getNextPageToken(), YoutubeSettingsActivity.maxResults,
                        keyword, YoutubeSettingsActivity.videoDuration, YoutubeSettingsActivity.order, this);
            }
        }
    }

    /**
     * 更新UI
     */
    private void updateUI(SearchResponse status) {
        // Items are appended, not replaced, so callers that start a new list clear the adapter
        // first; a response with a null items list clears it instead.
        if (status.getItems() != null) {
            mAdapter.addData(status.getItems());
        } else {
            mAdapter.setNewData(new ArrayList<SearchResponse.ItemsBean>());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An emptied box sends no request, and updateUI gets a fresh SearchResponse instead;
        // returning false leaves SearchView its default handling.
        searchKeyword = newText;
        if (TextUtils.isEmpty(newText)) {
            updateUI(new SearchResponse());
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Shows the loading dialog, which onSuccess or onFailure dismisses, and starts a
        // first-page search for the submitted text.
        searchKeyword = query;
        mLoadingDialog.show();
        search(this, 0);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    @Override
    public void onSuccess(SearchResponse searchResponse) {
        //search keyword request success
        mLoadingDialog.dismiss();
        // The newest page replaces mSearchResponse, so its kind and token steer the next
        // load-more, and its items are appended after the rows already shown.
        mSearchResponse = searchResponse;
        updateUI(mSearchResponse);
        mAdapter.getLoadMoreModule();
        mAdapter.getLoadMoreModule().loadMoreComplete();
        searchView.clearFocus();
    }

    @Override
    public void onFailure(ErrorObject errorObject) {
        //search keyword request failure
        mLoadingDialog.dismiss();
        // A failure leaves the rows and mSearchResponse unchanged, and loadMoreComplete re-arms
        // paging, so a later scroll repeats the same next-page request.
        mAdapter.getLoadMoreModule();
        mAdapter.getLoadMoreModule().loadMoreComplete();
        searchView.clearFocus();
    }
}
