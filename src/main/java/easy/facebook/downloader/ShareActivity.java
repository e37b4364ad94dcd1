/*
 * Shows a full-height bottom sheet with two modes: posting a message with the app link, or sending
 * that link to chosen friends. setupDialog inflates the layout, wires the mode controls and the
 * search field, and starts LoadAllFriendTask. That task fills the shared friends list from a cache
 * file or from the downloader, then refreshes the adapter. The isShare flag decides which mode's
 * views are shown, and updateType must run after each change to it. ShareToWallTask and
 * InviteFriendsTask make the network calls off the main thread; on success both record the share,
 * turn ads off, show a thank-you dialog and close the sheet.
 */
package easy.facebook.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.facebook.downloader.apidownload.models.Friend;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import easy.facebook.downloader.adapter.FriendRecyclerViewAdapter;
import easy.facebook.downloader.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener; onClick dispatches by view id to cancel, post, invite and the
 * two mode headers.
 */
public class ShareActivity extends BottomSheetDialogFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Friends shown in invite mode. The same list object is handed to the adapter and refilled in
     * place by LoadAllFriendTask, so it is cleared and refilled rather than replaced.
     */
    List<Friend> friends;
    /**
     * Friends ticked for invitation, shared with the adapter; the item click listener adds or
     * removes a friend, so each one appears at most once.
     */
    List<Friend> userSelected;
    FriendRecyclerViewAdapter adapter;
    AlertDialog alertDialog;
    ProgressBar progress;
    EditText shareField;
    AppCompatRadioButton cbShare;
    AppCompatRadioButton cbInvite;
    RelativeLayout lnPost;
    View lnTitleShare;
    View lnTitleInvite;
    /**
     * True for share mode, false for invite mode; the sheet starts in share mode.
     */
    boolean isShare = true;
    FloatingActionButton btnInvite;
    RelativeLayout searchView;
    TextInputEditText searchField;
    ImageButton btnClear;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing runs in the show listener, so it happens each time the dialog is shown rather
        // than once at creation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                setupFullHeight(d);
            }
        });
        return dialog;
    }

    /**
     * Stretches the sheet container to the window height and sets it to expanded, so it opens
     * fully instead of at its peek height.
     */
    void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        // The height is set only when the container has layout params; the params object is passed
        // back either way.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Casts the context to Activity, so it works only while attached to one, and returns
     * heightPixels of the default display.
     */
    int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.activity_share_to_wall, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        progress = contentView.findViewById(R.id.progress);
        shareField = contentView.findViewById(R.id.shareField);
        cbShare = contentView.findViewById(R.id.cbShare);
        cbInvite = contentView.findViewById(R.id.cbInvite);
        lnPost = contentView.findViewById(R.id.lnPost);
        btnInvite = contentView.findViewById(R.id.btnInvite);
        searchField = contentView.findViewById(R.id.searchField);
        searchView = contentView.findViewById(R.id.searchView);
        recyclerView = contentView.findViewById(R.id.listView);
        btnClear = contentView.findViewById(R.id.btnClear);
        // The clear button starts hidden, and the search watcher shows it only while the trimmed
        // query is non-empty.
        btnClear.setVisibility(View.GONE);

        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
        contentView.findViewById(R.id.btnPost).setOnClickListener(this);
        contentView.findViewById(R.id.lnTitleShare).setOnClickListener(this);
        contentView.findViewById(R.id.lnTitleInvite).setOnClickListener(this);

        btnInvite.setOnClickListener(this);
        // These two header views are kept so LoadAllFriendTask can hide both when no friends were
        // loaded.
        lnTitleInvite = contentView.findViewById(R.id.lnTitleInvite);
        lnTitleShare = contentView.findViewById(R.id.lnTitleShare);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                // Each edit re-filters the list with the trimmed text; clearing the field passes
                // an empty query.
                onQueryTextSubmit(s.toString().trim());
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides this button and resets the
                // filter.
                searchField.setText("");
            }
        });

        cbShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("Down", isChecked + " check share");
                // The two radio listeners feed each other through updateType. Checking invite sets
                // isShare false, and the resulting uncheck of share sets it false again.
                // setChecked notifies only on a real change, so the chain stops there.
                isShare = isChecked;
                updateType();
            }
        });

        cbInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("Down", isChecked + " check invite");
                isShare = !isChecked;
                updateType();
            }
        });

        // Applies the starting share mode before any friends are loaded.
        updateType();

        setupsFriends();

        Handler handler = new Handler();
        // Focus and the keyboard are requested 500 ms later rather than during setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareField.setFocusable(true);
                shareField.setSelection(0);
                showKeyboard(shareField);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnPost:
                doPostToWall();
                break;
            case R.id.btnInvite:
                doInviteFriend();
                break;
            case R.id.lnTitleShare:
                // A header tap acts only when it switches mode, so tapping the current mode's
                // header does nothing.
                if (!isShare) {
                    isShare = true;
                    updateType();
                }
                break;
            case R.id.lnTitleInvite:
                if (isShare) {
                    isShare = false;
                    updateType();
                }
                break;
        }
    }

    /**
     * Syncs both radios with isShare and swaps the post area for the friend list, the search bar
     * and the invite button.
     */
    void updateType() {
        cbShare.setChecked(isShare);
        cbInvite.setChecked(!isShare);
        lnPost.setVisibility(isShare ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isShare ? View.GONE : View.VISIBLE);
        searchView.setVisibility(isShare ? View.GONE : View.VISIBLE);
        if (isShare) {
            btnInvite.hide();
        } else {
            btnInvite.show();
        }
    }

    void doPostToWall() {
        // Empty or whitespace-only text is refused with a toast before any task starts.
        if (TextUtils.isEmpty(shareField.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please enter content field.", Toast.LENGTH_SHORT).show();
            return;
        }
        String packageName = getActivity().getApplicationContext().getPackageName();
        // A fixed package name is used if the context returns an empty one.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.fbdownloader.hqvideo";
        }
        // Passes the app link (the app_link string formatted with the package name) as params[0]
        // and the trimmed text as params[1] of ShareToWallTask.
        new ShareToWallTask().execute(String.format(getString(R.string.app_link), packageName), shareField.getText().toString().trim());
    }

    void doInviteFriend() {
        // Does nothing while userSelected is null. With fewer than five friends selected, four for
        // example, only a toast is shown.
        if (userSelected != null) {
            if (userSelected.size() < 5) {
                Toast.makeText(getActivity(), "You must invite at least 5 your friends", Toast.LENGTH_SHORT).show();
            } else {
                String packageName = getActivity().getApplicationContext().getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    packageName = "com.fbdownloader.hqvideo";
                }
                String url = String.format(getString(R.string.app_link), packageName);
                // The invite messages come from a string array, and the launcher icon is sent
                // along with them.
                List<String> messages = Arrays.asList(getResources().getStringArray(R.array.invite_friends_message));
                Drawable drw = getActivity().getResources().getDrawable(R.mipmap.ic_launcher);
                // A copy of the selection is passed, so toggling friends while the task runs does
                // not change who is messaged.
                new InviteFriendsTask(new ArrayList<>(userSelected), drw, messages).execute(url);
            }
        }
    }

    /**
     * Filtering is skipped while friends load; otherwise the query is lowercased and handed to the
     * adapter. It returns false in both cases.
     */
    public boolean onQueryTextSubmit(String query) {
        if (isLoading) {
            return false;
        }
        query = query.toLowerCase();
        adapter.filter(query);
        return false;
    }

    /**
     * True from LoadAllFriendTask's onPreExecute until its onPostExecute.
     */
    boolean isLoading = false;

    void setupsFriends() {
        // The lists are created only if missing, so existing ones keep the identity the adapter
        // relies on.
        if (friends == null) {
            friends = new ArrayList<>();
        }
        if (userSelected == null) {
            userSelected = new ArrayList<>();
        }
        // Predictive item animations are turned off for this layout manager.
        mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FriendRecyclerViewAdapter(true, userSelected, friends, new FriendRecyclerViewAdapter.OnFriendItemClickListener() {
            @Override
            public void onClick(Friend friend) {
                // Toggles the friend in the selection that doInviteFriend counts.
                if (userSelected.contains(friend)) {
                    userSelected.remove(friend);
                } else {
                    userSelected.add(friend);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Loading starts right after the adapter is attached to the still-empty lists.
        new LoadAllFriendTask().execute();
    }

    /**
     * Fills friends from a cache file when it is fresh and non-empty, otherwise from the
     * downloader, then rewrites the cache; the UI is updated only in onPostExecute.
     */
    public class LoadAllFriendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Calendar calendar = Calendar.getInstance();
                // The cache counts as fresh when it was written less than 6,400,000 ms (about 107
                // minutes) ago. For example, a write 100 minutes back is reused, but one 2 hours
                // back is not.
                if (AppPreferences.getLastTimeCacheFriends() > calendar.getTimeInMillis() - 6400000) {
                    // A failed cache read falls back to loading the friends online
                    try {
                        File cacheDir = getActivity().getCacheDir();
                        File file = new File(cacheDir, "friends.json");
                        if (file.exists()) {
                            FileReader fileReader = new FileReader(file.getAbsoluteFile());
                            BufferedReader bufferedReader = new BufferedReader(fileReader);

                            // Only the first line is read; Gson writes the list below as one
                            // compact line.
                            String jString = bufferedReader.readLine();
                            bufferedReader.close();
                            Type listType = new TypeToken<List<Friend>>() {
                            }.getType();

                            ArrayList<Friend> tmpLst = new Gson().fromJson(jString, listType);
                            // A null or empty cached list counts as a miss, and the code falls
                            // through to the online load.
                            if (tmpLst != null && tmpLst.size() > 0) {
                                friends.clear();
                                friends.addAll(tmpLst);

                                return null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                List<Friend> objects = HQApplication.getDownloader().getOnlineFriends();

                // A null result leaves friends as they were; the cache and its timestamp are still
                // rewritten below from that list.
                if (objects != null) {
                    friends.clear();
                    friends.addAll(objects);
                }

                try {
                    File cacheDir = getActivity().getCacheDir();
                    File file = new File(cacheDir, "friends.json");
                    FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                    bufferedWriter.write(new Gson().toJson(friends));

                    bufferedWriter.close();
                    fileWriter.close();

                    // The timestamp is saved only after the file write succeeds.
                    AppPreferences.setLastTimeCacheFriends(Calendar.getInstance().getTimeInMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (StringIndexOutOfBoundsException indexOB) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both mode headers are hidden when no friends were loaded.
            lnTitleInvite.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
            lnTitleShare.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
            isLoading = false;
            progress.setVisibility(View.GONE);
            adapter.setCopiedValues();
            adapter.notifyDataSetChanged();
            adapter.setShouldRecord(false);
        }
    }

    /**
     * Posts the link and message through the downloader; a null result from doInBackground means
     * an exception and counts as failure.
     */
    public class ShareToWallTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return HQApplication.getDownloader().postLink2Wall(params[0], params[1], "Downloader");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean invited) {
            super.onPostExecute(invited);
            progress.setVisibility(View.GONE);
            // Success needs a non-null true; both false and null show the cannot-send toast.
            if (invited != null && invited) {
                Bundle params = new Bundle();
                params.putString("share", "success");
                HQApplication.mFirebaseAnalytics.logEvent("share", params);

                displayDialogMessage(getString(R.string.thank_support_message));

                // Ads are switched off for the app, and the share count and the share time are
                // stored in preferences.
                HQApplication.isShowAds = false;
                AppPreferences.increaseShareCount();
                AppPreferences.setShareAppUnixTimeStamp(Calendar.getInstance().getTimeInMillis());
                dismiss();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cannot_send_request), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the launcher icon once, then sends the link to each invitee in turn with a
     * personalised message.
     */
    public class InviteFriendsTask extends AsyncTask<String, Void, Boolean> {

        List<Friend> invitees;
        Drawable icon;
        List<String> messages;

        public InviteFriendsTask(List<Friend> invitees, Drawable icon, List<String> messages) {
            this.invitees = invitees;
            this.icon = icon;
            this.messages = messages;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String link = params[0];
            try {
                FacebookPhotoDownloader downloader = HQApplication.getDownloader();
                String fileName = null;
                if (icon != null) {
                    // The icon must be a BitmapDrawable; any other type throws here, and the whole
                    // task fails.
                    Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    // The upload result is passed as the attachment name to every sendLink call;
                    // without an icon it stays null.
                    fileName = downloader.uploadBytes(bytes.toByteArray());
                }

                int index = 0;
                String msg;
                for (Friend friend : invitees) {
                    msg = "";
                    if (!TextUtils.isEmpty(friend.getName())) {
                        // Greets by first name only: a name such as "Ann Marie Lee" gives "Hey
                        // Ann! ".
                        msg = String.format("Hey %s! ", friend.getName().split(" ")[0].replace("%", "%%"));
                    } else {
                        msg = "Hey, ";
                    }
                    // Messages are used in order, then chosen at random. With 3 messages and 5
                    // invitees, friends 1 to 3 get messages 0, 1 and 2, and friends 4 and 5 get
                    // random ones. An empty array makes nextInt throw, which fails the task.
                    if (index < messages.size()) {
                        msg += messages.get(index++);
                    } else {
                        msg += messages.get(new Random().nextInt(messages.size()));
                    }
                    // msg is itself used as a format string with the full name, so a message entry
                    // containing %s receives it. A % in the first name was doubled above, so it
                    // prints as itself.
                    downloader.sendLink(friend.getId(), link, String.format(msg, friend.getName()), fileName);
                    // Waits 500 ms between sends. Any exception ends the loop, and no later friend
                    // is messaged.
                    Thread.sleep(500);
                }
                // True only once every invitee has been sent the link.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean invited) {
            super.onPostExecute(invited);
            progress.setVisibility(View.GONE);
            if (invited != null && invited) {
                Bundle params = new Bundle();
                params.putString("invite", "success");
                // Logged under a different event name than sharing, with the same follow-up steps
                // as ShareToWallTask.
                HQApplication.mFirebaseAnalytics.logEvent("unlock_achievement", params);

                displayDialogMessage(getString(R.string.thank_support_message));

                HQApplication.isShowAds = false;
                AppPreferences.increaseShareCount();
                AppPreferences.setShareAppUnixTimeStamp(Calendar.getInstance().getTimeInMillis());
                dismiss();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cannot_send_request), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a titled dialog that cannot be cancelled and closes only through its OK button; the
     * dialog is kept in alertDialog.
     */
    public void displayDialogMessage(String mMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.congratulations);
        builder.setMessage(mMessage).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    protected void showKeyboard(View view) {
        // A null view is ignored; SHOW_IMPLICIT requests the keyboard without forcing it.
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
