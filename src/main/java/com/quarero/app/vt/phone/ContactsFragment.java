/*
 * Shows the device contacts in a searchable list with an alphabetical side bar. It either dials a
 * tapped contact or, in edit mode, lets the user pick one contact number as the call setting.
 * Contacts load on a background task, are published to ContactsManager and copied into the
 * fragment's own list, and reload whenever the handler given to the content observer receives a
 * message. Searches run on a second task over that list and swap in an adapter over the matches; a
 * new load or search cancels the unfinished task of its kind. The chosen name and number are kept
 * in callSetName and callSetNumber and read back through getCallSetInfo.
 */
package com.quarero.app.vt.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.app.vt.phone.data.ContactsManager;
import com.quarero.app.vt.phone.data.ContactsObserver;
import com.quarero.app.vt.phone.bean.CallSetInfo;
import com.quarero.app.vt.phone.bean.ContactsInfo;
import com.quarero.app.vt.phone.view.SlideBar;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.lib.statistics.ActionEvent;
import com.quarero.lib.statistics.kit.DrActionKit;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {

    private Context context;
    private EditText searchEdit;
    private ListView listView;
    private SlideBar slideBar; // side bar
    private TextView indexLetterView; // index letter view
    private ImageView clearButton;
    private TextView noMatchView;
    private TextView noContentView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;

    /**
     * Position and pixel offset of the first visible row, captured when the scrolling state
     * changes and reapplied after each load so that a reload keeps the user's place.
     */
    private int scrollPos;
    private int scrollTop;
    /**
     * Mirrors the first visible position from onScroll; the side bar listener checks it against
     * the adapter count before reading a contact at that position.
     */
    private int firstVisibleItem = 0; // current visible item when roll down
    private boolean editMode = false; // whether the fragment work on edit mode

    private ContactsAdapter adapter;
    private List<ContactsInfo> contacts = new ArrayList<>();
    private ContactLoadTask loadTask;
    private ContactSearchTask searchTask;
    private Animation loadingAnimation;

    /**
     * Name and number picked in edit mode, seeded from the arguments; an empty value for either
     * means no selection.
     */
    private String callSetName;
    private String callSetNumber;

    private ContactsObserver contactsObserver;
    /**
     * Only messages whose what is 2 do anything: they start a fresh load. The handler is passed to
     * the contacts observer, and its pending messages are cleared in onDestroy.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Log.d("ContactsFragment", "update contacts.");
                    loadContacts();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            // When arguments are absent the fragment stays in dial mode with no preselected
            // contact.
            editMode = args.getBoolean("edit_mode");
            callSetName = args.getString("call_set_name");
            callSetNumber = args.getString("call_set_number");
        }

        // Registration failures are logged and swallowed, leaving the list without automatic
        // reloads when contacts change.
        try {
            contactsObserver = new ContactsObserver(handler);
            context.getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true, contactsObserver);
        } catch (Exception e) {
            Log.e("ContactsFragment", "Contacts registerContentObserver error. " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contacts, container, false);

        searchEdit = (EditText) contentView.findViewById(R.id.etSearch);
        listView = (ListView) contentView.findViewById(R.id.listView);
        slideBar = (SlideBar) contentView.findViewById(R.id.slideBar);
        indexLetterView = (TextView) contentView.findViewById(R.id.tvIndexLetter);
        noMatchView = (TextView) contentView.findViewById(R.id.tvNoMatcher);
        clearButton = (ImageView) contentView.findViewById(R.id.ivClearSearch);
        noContentView = (TextView) contentView.findViewById(R.id.tvNoContent);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.rlLoading);
        loadingImage = (ImageView) contentView.findViewById(R.id.ivLoading);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from whatever list ContactsManager already holds, so a previously loaded list
        // appears at once while the fresh load runs; the adapter wraps this same list object.
        contacts = ContactsManager.contacts;
        adapter = new ContactsAdapter(context, contacts);
        adapter.updateSelection(editMode, callSetName, callSetNumber);
        listView.setAdapter(adapter);

        // The spinner is shown only when nothing is loaded yet; onContactsLoaded hides it.
        if (contacts.size() == 0) {
            initLoadingAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }

        loadContacts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DrActionKit.recordActionMonitorVt(ActionEvent.USE_CONTACT_DIAL);
                final ContactsInfo contact = (ContactsInfo) adapter.getItem(position);
                // In edit mode a tap selects rather than dials: a contact with a single number
                // toggles directly, otherwise a number chooser opens with the current number
                // pre-checked.
                if (editMode) {
                    final ContactsAdapter.ContactViewHolder viewHolder = (ContactsAdapter.ContactViewHolder) view.getTag();
                    if (contact.numbers.size() == 1) {
                        viewHolder.checkBox.toggle();
                        // setItemChecked clears all other rows, keeping a single selection;
                        // unchecking resets the call setting to empty strings.
                        adapter.setItemChecked(position, viewHolder.checkBox.isChecked());
                        if (viewHolder.checkBox.isChecked()) {
                            setCallSet(contact.personName, contact.numbers.get(0));
                        } else {
                            setCallSet("", "");
                        }
                    } else {
                        NumberChooserDialog dialog = new NumberChooserDialog();
                        Bundle args = new Bundle();
                        args.putString("name", contact.personName);
                        args.putStringArrayList("numbers", (ArrayList<String>) contact.numbers);
                        // edit mode
                        args.putBoolean("editMode", true);
                        args.putString("selectedNumber", callSetNumber);
                        dialog.setArguments(args);
                        dialog.setOnNumberSelectedListener(new NumberChooserDialog.NumberSelectListener() {
                            @Override
                            public void onNumberSelected(String number) {
                                // The chooser reports null when its number was unchecked, and
                                // TextUtils.isEmpty treats that as clearing the selection.
                                if (TextUtils.isEmpty(number)) {
                                    viewHolder.checkBox.setChecked(false);
                                    setCallSet("", "");
                                } else {
                                    viewHolder.checkBox.setChecked(true);
                                    setCallSet(contact.personName, number);
                                }
                                adapter.setItemChecked(position, viewHolder.checkBox.isChecked());
                            }
                        });
                        dialog.show(getChildFragmentManager(), "");
                    }
                } else {
                    // Dials directly only when hasPermissions returns true for CALL_PHONE;
                    // otherwise the tap does nothing further here.
                    if (contact.numbers.size() == 1) {
                        if (LitePermissions.hasPermissions(ContactsFragment.this,
                                2,
                                "android.permission.CALL_PHONE")) {
                            ContactsManager.dial(context, contact.numbers.get(0));
                        }
                    } else {
                        // Contacts with several numbers open the chooser in dial mode, and the
                        // chooser does the dialling itself.
                        NumberChooserDialog dialog = new NumberChooserDialog();
                        Bundle args = new Bundle();
                        args.putString("name", contact.personName);
                        args.putStringArrayList("numbers", (ArrayList<String>) contact.numbers);
                        dialog.setArguments(args);
                        dialog.show(getChildFragmentManager(), "");
                    }
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                return false;
            }
        });

        // scroll event
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the top row and its offset; for example, row 12 scrolled 30 px up gives
                // scrollPos 12 and scrollTop -30, which setSelectionFromTop restores after a
                // reload.
                scrollPos = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ContactsFragment.this.firstVisibleItem = firstVisibleItem;
                // Highlights the side bar letter taken from the first visible contact's sort key,
                // or clears the highlight when the list has no row at that position.
                if (adapter != null && adapter.getCount() > ContactsFragment.this.firstVisibleItem) {
                    ContactsInfo contact = (ContactsInfo) adapter.getItem(ContactsFragment.this.firstVisibleItem);
                    slideBar.setCurrentIndexChoosed(contact.sortKey.substring(0, 1));
                } else {
                    slideBar.clearIndexChoosed();
                }
            }
        });

        // side bar
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener(){
            @Override
            public void onTouchLetterChange(boolean isPress, String index) {
                indexLetterView.setText(index);
                // The large letter overlay shows while the finger is down and hides 200 ms after
                // release.
                if (isPress) {
                    indexLetterView.setVisibility(View.VISIBLE);
                } else {
                    indexLetterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indexLetterView.setVisibility(View.GONE);
                        }
                    }, 200);
                }

                if (adapter != null && adapter.getCount() > firstVisibleItem) {
                    // Jumps to the first contact under the touched letter. The side bar highlight
                    // then comes from firstVisibleItem, which holds the value from the last
                    // onScroll call.
                    int position = adapter.getPositionForLetter(index);
                    listView.setSelection(position);

                    ContactsInfo contact = (ContactsInfo) adapter.getItem(firstVisibleItem);
                    slideBar.setCurrentIndexChoosed(contact.sortKey.substring(0, 1));
                }
            }
        });

        // The side bar appears only in portrait; other orientation values leave the layout's
        // default visibility.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideBar.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slideBar.setVisibility(View.GONE);
        }

        // search
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keywords are trimmed, so text made only of spaces counts as empty and restores
                // the full list.
                String keyword = s.toString().trim();
                startSearch(keyword);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which already starts a search; the explicit call
                // starts another one that cancels it if it is still running.
                searchEdit.setText("");
                startSearch("");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reload messages are dropped so that no load starts after the fragment is gone.
        context.getContentResolver().unregisterContentObserver(contactsObserver);
        handler.removeCallbacksAndMessages(null);
    }

    /* load contacts list */
    private void loadContacts() {
        // A cancelled AsyncTask does not get onPostExecute, so an older load cannot overwrite a
        // newer one.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new ContactLoadTask();
        loadTask.execute();
    }

    /* start search */
    private void startSearch(String keyword) {
        // A running load is cancelled only when contacts are already present, so the first load
        // still finishes and fills the list even if the user types meanwhile.
        if (contacts.size() > 0 && loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
        searchTask = new ContactSearchTask();
        searchTask.execute(keyword);
    }

    private class ContactLoadTask extends AsyncTask<Void, Void, List<ContactsInfo>> {

        @Override
        protected List<ContactsInfo> doInBackground(Void... params) {
            return queryContacts(params);
        }

        /**
         * onPostExecute runs on the UI thread, which lets onContactsLoaded touch views.
         */
        @Override
        protected void onPostExecute(List<ContactsInfo> list) {
            onContactsLoaded(list);
        }

        protected List<ContactsInfo> queryContacts(Void... params) {
            // Runs on the background thread, so the query does not block the UI.
            return ContactsManager.getContacts(context);
        }

        protected void onContactsLoaded(List<ContactsInfo> list) {
            // Publishes the new list to ContactsManager and refills the fragment's own list in
            // place, so later searches copy the fresh contacts.
            ContactsManager.contacts = list;
            contacts.clear();
            contacts.addAll(list);
            // A new adapter over the full list replaces any search adapter that may be showing
            // matches, and the current selection is reapplied to it.
            adapter = new ContactsAdapter(context, contacts);
            adapter.updateSelection(editMode, callSetName, callSetNumber);
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(scrollPos, scrollTop);
            Log.d("ContactsFragment", "obtainContacts task ok. scrollPos:" + scrollPos + " scrollTop:" + scrollTop);

            if (contacts.size() > 0) {
                noContentView.setVisibility(View.GONE);
            } else {
                // An empty result shows a different message depending on whether READ_CONTACTS is
                // granted.
                String permission = "android.permission.READ_CONTACTS";
                if (LitePermissions.hasPermissions(ContactsFragment.this, permission)) {
                    noContentView.setText(R.string.no_contacts_content);
                } else {
                    noContentView.setText(R.string.no_contacts_permission);
                }
                noContentView.setVisibility(View.VISIBLE);
            }

            loadingLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();

            // A new load discards any search: clearing the text also fires afterTextChanged, which
            // restores the full list through startSearch.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                Log.d("ContactsFragment", "obtainContacts task ok. etSearch to clear");
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
            }
        }
    }

    private class ContactSearchTask extends AsyncTask<String, Void, Void> {
        private boolean hasKeyword;
        /**
         * Filled on the background thread in doSearch and read in showResults on the UI thread
         * after the task finishes.
         */
        private List<ContactsInfo> matches = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            return doSearch(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }

        protected Void doSearch(String... params) {
            // params[0] is the trimmed keyword; hasKeyword records whether it was non-empty, so
            // showResults can choose between the matches and the full list.
            hasKeyword = params[0].length() > 0;
            if (hasKeyword) {
                String keyword = params[0];
                List<ContactsInfo> cloneList = new ArrayList<>();
                // Iterates a copy rather than the shared list, which onContactsLoaded clears and
                // refills on the UI thread.
                cloneList.addAll(contacts);

                for (ContactsInfo contact : cloneList) {
                    if (ContactsManager.matchContact(contact, keyword)) {
                        matches.add(contact);
                    }
                }
            }
            return null;
        }

        protected void showResults(Void aVoid) {
            Log.d("ContactsFragment", "search task mode: " + hasKeyword);
            // Matches replace the list through a new adapter with the selection reapplied; an
            // empty keyword restores an adapter over the full list and hides the clear button and
            // the no-match text.
            if (hasKeyword) {
                adapter = new ContactsAdapter(context, matches);
                adapter.updateSelection(editMode, callSetName, callSetNumber);
                listView.setAdapter(adapter);
                clearButton.setVisibility(View.VISIBLE);
                if (matches.size() > 0) {
                    noMatchView.setVisibility(View.GONE);
                } else {
                    noMatchView.setVisibility(View.VISIBLE);
                }
            } else {
                adapter = new ContactsAdapter(context, contacts);
                adapter.updateSelection(editMode, callSetName, callSetNumber);
                listView.setAdapter(adapter);
                clearButton.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
            }
        }
    }

    private void setCallSet(String name, String number) {
        callSetName = name;
        callSetNumber = number;
    }

    public CallSetInfo getCallSetInfo() {
        CallSetInfo call = new CallSetInfo();
        // Both fields must be non-empty; otherwise the result is marked empty and carries no name
        // or number.
        if (!TextUtils.isEmpty(callSetName) && !TextUtils.isEmpty(callSetNumber)) {
            call.isEmpty = false;
            call.personName = callSetName;
            call.number = callSetNumber;
        } else {
            call.isEmpty = true;
        }
        return call;
    }

    private void initLoadingAnimation() {
        // Loaded once and reused; the linear interpolator keeps the looping rotation at an even
        // speed.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to LitePermissions; the callback takes no action on the
        // outcome.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> permissions, boolean granted) {

            }
        });
    }

}
