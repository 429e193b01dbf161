/*
 * Builds, in code, a vertical bar whose top row holds a face button, a text box and a send button,
 * with a hidden grid of emoji below it. The face button switches between the grid and the soft
 * keyboard, while clicking or focusing the box closes the grid. Taps on the send button and on
 * grid cells go to one optional OnOperationListener; inserting the emoji and deleting text are
 * left to that listener.
 */
package com.miletra.citybaobase.base.view.chatbox;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部评论输入栏: a face button, the input box and a send button in one row, and under it an emoji
 * panel (getFaceRL) that the face button opens and closes. Send hands the box's text to
 * OnOperationListener.send; a tap on an emoji goes to selectedEmoji, the last cell of the panel to
 * selectedBackSpace. The box is not cleared here; the caller clears it after a successful send.
 */
public class KJChatKeyboard extends LinearLayout {
    /**
     * Seven columns, with 41 emoji plus the backspace cell, make 42 cells: exactly six rows.
     */
    private static final int FACE_COLUMNS = 7;
    /** 表情面板里的 emoji: U+1F600 起的 41 个笑脸 */
    private static final int EMOJI_FIRST = 0x1F600;
    private static final int EMOJI_COUNT = 41;

    private EditText mEditTextBox;
    private TextView mFaceTV;
    private Button mSendB;
    private RelativeLayout mFaceRL;
    private final List<Emojicon> mEmojis = new ArrayList<Emojicon>();
    /**
     * The empty Emojicon handed to selectedBackSpace; it carries no text.
     */
    private final Emojicon mBackSpace = new Emojicon("");
    private OnOperationListener mListener;

    public KJChatKeyboard(Context context) {
        this(context, null);
    }

    public KJChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < EMOJI_COUNT; i++) {
            // Character.toChars gives two chars for each of these code points, since they lie
            // above U+FFFF.
            mEmojis.add(new Emojicon(new String(Character.toChars(EMOJI_FIRST + i))));
        }
        initViews(context);
    }

    private int dp(float value) {
        // Converts dp to pixels rounded to the nearest, e.g. 6 dp at density 2.75 is 16.5 + 0.5,
        // so 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initViews(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        bar.setPadding(dp(6), dp(4), dp(6), dp(4));

        mFaceTV = new TextView(context);
        mFaceTV.setText(new String(Character.toChars(0x1F60A)));
        mFaceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mFaceTV.setPadding(dp(4), 0, dp(8), 0);
        mFaceTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the grid is open, it is closed and the keyboard is brought back to the box;
                // if it is closed, the keyboard is hidden first so the grid shows in its place.
                if (mFaceRL.getVisibility() == VISIBLE) {
                    hideFace();
                    showKeyboard();
                } else {
                    hideKeyboard();
                    mFaceRL.setVisibility(VISIBLE);
                }
            }
        });
        bar.addView(mFaceTV, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mEditTextBox = new EditText(context);
        mEditTextBox.setHint("写评论");
        mEditTextBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditTextBox.setMaxLines(4);
        // Both a click and a gain of focus close the grid, so either way of returning to the box
        // hides it.
        mEditTextBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFace();
            }
        });
        mEditTextBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideFace();
                }
            }
        });
        // Width 0 with weight 1 lets the box take all the row width that the two buttons leave.
        bar.addView(mEditTextBox, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSendB = new Button(context);
        mSendB.setText("发送");
        mSendB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The text is passed as it stands, empty text included, and the box is left
                    // unchanged.
                    mListener.send(mEditTextBox.getText().toString());
                }
            }
        });
        bar.addView(mSendB, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 表情面板，默认隐藏
        mFaceRL = new RelativeLayout(context);
        mFaceRL.setBackgroundColor(Color.WHITE);
        mFaceRL.setVisibility(GONE);
        GridView faceGV = new GridView(context);
        faceGV.setNumColumns(FACE_COLUMNS);
        faceGV.setPadding(dp(4), dp(4), dp(4), dp(4));
        faceGV.setAdapter(new FaceAdapter());
        faceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap on a cell does nothing.
                if (mListener == null) {
                    return;
                }
                // Positions 0 to 40 are emoji; position 41, the last cell, is backspace.
                if (position < mEmojis.size()) {
                    mListener.selectedEmoji(mEmojis.get(position));
                } else {
                    mListener.selectedBackSpace(mBackSpace);
                }
            }
        });
        // The grid has a fixed height of 200 dp and scrolls if its rows do not fit.
        mFaceRL.addView(faceGV, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(200)));
        addView(mFaceRL, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Exposes the box so a listener can change its text, for instance with DisplayRules.backspace.
     */
    public EditText getEditTextBox() {
        return mEditTextBox;
    }

    public Button getSendButton() {
        return mSendB;
    }

    /**
     * 表情面板
     */
    public View getFaceRL() {
        return mFaceRL;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        mListener = listener;
    }

    private void hideFace() {
        mFaceRL.setVisibility(GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so both keyboard helpers check before use.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditTextBox.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // Focus is requested first because the input method shows the keyboard for a focused view;
        // if the box gains focus here, its listener also closes the grid.
        mEditTextBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditTextBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 表情格子：前面是 emoji，最后一格是回退
     */
    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell more than the emoji list, for backspace.
            return mEmojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < mEmojis.size() ? mEmojis.get(position) : mBackSpace;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is already styled, so only its text is set.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                tv.setPadding(0, dp(6), 0, dp(6));
            }
            // The last cell shows the erase-to-the-left symbol U+232B.
            tv.setText(position < mEmojis.size() ? mEmojis.get(position).getValue() : "\u232B");
            return tv;
        }
    }
}
