/*
 * Replacement for ActionBarSherlock 4.4's SearchView, which lacks the initAutoComplete(String) the
 * app calls: a query field with a clear button that reports submitted queries and closing, and
 * offers the queries submitted before under the same key. The build leaves the served
 * SearchView and its SuggestionsAdapter out; no other class of the library uses them.
 */
package com.actionbarsherlock.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        /**
         * Never called in this stub, where the library's SearchView calls it on each edit of the
         * query.
         */
        boolean onQueryTextChange(String newText);
    }

    public interface OnCloseListener {
        boolean onClose();
    }

    private final AutoCompleteTextView mQuery;
    private OnQueryTextListener mOnQueryTextListener;
    private OnCloseListener mOnCloseListener;
    private SharedPreferences mHistory;
    private String mHistoryKey;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mQuery = new AutoCompleteTextView(context);
        mQuery.setSingleLine(true);
        mQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new OnClickListener() {
            // Each click clears the text and calls onClose with its result ignored, where the
            // library's SearchView calls onClose only on an already empty query.
            public void onClick(View v) {
                mQuery.setText("");
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
        addView(mQuery, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Offers the queries submitted before under this key as the user types. */
    public void initAutoComplete(String key) {
        mHistory = getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        mHistoryKey = key;
        showHistory();
    }

    private void showHistory() {
        mQuery.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line,
                mHistory.getStringSet(mHistoryKey, new LinkedHashSet<String>()).toArray(new String[0])));
    }

    public void setQueryHint(CharSequence hint) {
        mQuery.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    private void submit() {
        String query = mQuery.getText().toString();
        if (mHistory != null && query.trim().length() > 0) {
            Set<String> history = new LinkedHashSet<String>(mHistory.getStringSet(mHistoryKey, new LinkedHashSet<String>()));
            history.add(query);
            mHistory.edit().putStringSet(mHistoryKey, history).apply();
            showHistory();
        }
        // Blank queries reach the listener too and its result is ignored, where the library's
        // SearchView submits only non-blank text.
        if (mOnQueryTextListener != null) {
            mOnQueryTextListener.onQueryTextSubmit(query);
        }
    }
}
