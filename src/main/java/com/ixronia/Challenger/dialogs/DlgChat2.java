/*
 * Shows a full-screen chat with one opponent: a message list, a text box with an emoji pager below
 * it, and send and close buttons. Callers open it through a static start method, which builds the
 * dialog, calls Init to wire the handlers for that player, and then shows it. The static field
 * self holds the showing dialog and blocks a second one; mHandler and the async callbacks check it
 * before touching views. Picking an emoji appends an image span to the text box. _doSend posts the
 * text to the server and to the list adapter. On dismiss, a contact record is saved if anything
 * was sent.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.chat.ChatMsgViewAdapter;
import com.ixronia.Challenger.chat.Expressions;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.MessageManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.IGetMessageListener;
import com.ixronia.Challenger.type.IRequstFriendListListener;
import com.ixronia.Challenger.type.MessageInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.Challenger.util.BitmapUtil;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlgChat2 extends Dialog implements View.OnClickListener {

    /**
     * Prefix of the SharedPreferences file name; the current user's openid is appended, so each
     * logged-in account keeps its own file of chat contacts.
     */
    private final static String TALKHISTORYMSG = "TALKHISTORYMSG";
    private ChatMsgViewAdapter mAdapter;
    private Context mCon;
    private PKinfo mPKinfo;
    private Button mBtnSend;
    private ListView mListView;
    private Button biaoqingBtn;
    private EditText mEditTextContent;
    private LinearLayout page_select;
    private ViewPager viewPager;
    private ImageView page0;
    private ImageView page1;
    private ImageView page2;
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;
    private GridView gView3;
    private int[] expressionImages;
    private String[] expressionImageNames;
    private int[] expressionImages1;
    private String[] expressionImageNames1;
    private int[] expressionImages2;
    private String[] expressionImageNames2;
    /**
     * Set only by the four-argument start; when true, closing does not open the player profile.
     * Both the dismiss listener and the close handler reset it to false.
     */
    private static boolean fromMsgCenter = false;

    /**
     * The dialog now showing, or null. start refuses to open another while it is set; onStart sets
     * it and onStop clears it, so callbacks that arrive after the dialog is gone see null and do
     * nothing.
     */
    private static DlgChat2 self = null;
    /**
     * Friend list shared by all instances; checkIsFriend reads it and fills it from the server
     * when it is null.
     */
    private static ArrayList<PKinfo> mfriendList = null;
    /**
     * Becomes true on the first non-empty send and gates saveTalkHistoryMsg, so merely opening and
     * closing a chat leaves no contact record.
     */
    private boolean HaveSendMsg = false;
    /**
     * Passed to ChatMsgViewAdapter. A message with what == 1 hides the waiting bar and any other
     * value shows it. It is static and reaches the dialog only through self, so messages that
     * arrive after onStop are ignored.
     */
    static Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (self != null && self.findViewById(R.id.waitting_bar) != null) {
                self.findViewById(R.id.waitting_bar).setVisibility(
                        msg.what == 1 ? View.GONE : View.VISIBLE);
            }
        };
    };

    /**
     * Builds the window and views, but Init must still be called to bind the send and close
     * actions to a player before the dialog is usable.
     */
    public DlgChat2(final Context context, final PKinfo pKinfo) {

        super(context, R.style.NobackDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dlg_chat2, null);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dims the screen behind the dialog to half brightness; the content view is then sized to
        // the full display in pixels.
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(view, lay);
        // Cleanup when the dialog closes, by any path. It saves the contact entry using the
        // context and player passed to this constructor, asks the main Challenger screen to
        // refresh, and stops the adapter's update timer.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fromMsgCenter = false;
                saveTalkHistoryMsg(context, pKinfo);
                if (Challenger.getChallenger() != null) {
                    Challenger.getChallenger().updateDatas();
                }
                if (mAdapter != null) {
                    mAdapter.stopUpdateTimer();
                }
            }
        });
        getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);

        mCon = context;

        page_select = (LinearLayout) findViewById(R.id.page_select);
        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        page2 = (ImageView) findViewById(R.id.page2_select);
        mListView = (ListView) findViewById(R.id.list);

        expressionImages = Expressions.expressionImgs;
        expressionImageNames = Expressions.expressionImgNames;
        expressionImages1 = Expressions.expressionImgs1;
        expressionImageNames1 = Expressions.expressionImgNames1;
        expressionImages2 = Expressions.expressionImgs2;
        expressionImageNames2 = Expressions.expressionImgNames2;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        // Init later replaces this listener on the same button with one that calls _doSend.
        mBtnSend.setOnClickListener(this);
        biaoqingBtn = (Button) findViewById(R.id.btn_face);
        biaoqingBtn.setOnClickListener(this);

        ((ListView) findViewById(R.id.list))
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Touching the message list closes both the keyboard and the emoji panel;
                        // returning false lets the list still scroll.
                        HideIME();
                        ShowBiaoqing(false);
                        return false;
                    }
                });

        mEditTextContent = (EditText) findViewById(R.id.et_msg);
        initViewPager();
    }

    public static boolean isRunning() {
        return (self != null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        self = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        self = null;
    }

    /**
     * Disables chat when the player is not in the current user's friend list, matched by openid. A
     * match returns early and leaves the controls enabled. A cached list is checked at once; with
     * no cached list the list is requested, and the same check runs in the callback, but only
     * while a dialog is still showing.
     */
    private void checkIsFriend(final PKinfo pkinfo) {
        mfriendList = Challenger.getFriendList(AuthManager.instance()
                .GetOpenid());
        if (mfriendList != null) {
            for (int i = 0; i < mfriendList.size(); i++) {
                String openidString = mfriendList.get(i).openid;
                if (openidString != null && openidString.equals(pkinfo.openid)) {
                    return;
                }
            }
            // The list exists but has no match: show the cannot-chat notice and lock the text box
            // and both buttons.
            findViewById(R.id.cannotchat).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_send).setEnabled(false);
            findViewById(R.id.et_msg).setEnabled(false);
            findViewById(R.id.btn_face).setEnabled(false);
        } else {
            GameManager.instance().RequestFriendList(new IRequstFriendListListener() {

                @Override
                public void Docomplete(FriendInfo info) {
                    if (self != null && info != null) {
                        // Stores the fetched list for later dialogs. A null list here skips the
                        // loop and falls through to disabling the controls.
                        mfriendList = info.mInstalledFriendArrayList;
                        if (mfriendList != null) {
                            for (int i = 0; i < mfriendList.size(); i++) {
                                String openidString = mfriendList.get(i).openid;
                                if (openidString != null && openidString.equals(pkinfo.openid)) {
                                    return;
                                }
                            }
                        }
                        findViewById(R.id.cannotchat).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.btn_send).setEnabled(false);
                        findViewById(R.id.et_msg).setEnabled(false);
                        findViewById(R.id.btn_face).setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Records the player as a recent contact under key openid, with value openid, facename and
     * name joined by ";;". For example openid "a", facename "f" and name "Bob" give "a;;f;;Bob".
     * Saving again for the same openid overwrites the entry; commit writes synchronously.
     */
    private void saveTalkHistoryMsg(Context context, PKinfo pKinfo) {
        if (context != null && pKinfo != null && HaveSendMsg) {
            SharedPreferences mSharedPreferences = context
                    .getSharedPreferences(TALKHISTORYMSG + AuthManager.instance().GetOpenid(),
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(pKinfo.openid, pKinfo.openid + ";;" + pKinfo.facename
                    + ";;" + pKinfo.name);
            editor.commit();
        }
    }

    /**
     * Binds the dialog to one player; start calls it after the constructor and before show. A null
     * pkinfo leaves everything unbound, so no adapter is created. forcechat skips the friend
     * check.
     */
    public void Init(final PKinfo pkinfo, Context context, boolean forcechat) {
        if (pkinfo != null) {
            mPKinfo = pkinfo;

            if (pkinfo.openid != null && pkinfo.openid.length() > 0) {
                // Fetches stored messages with this player only to report counts to the usage log;
                // the list shown on screen comes from ChatMsgViewAdapter.
                MessageManager.instance().GetMessage(pkinfo.openid, new IGetMessageListener() {
                    @Override
                    public void DoComplete(ArrayList<MessageInfo> alist) {
                        int nIChatCount = 0;
                        int nYouChatCount = 0;
                        if (alist != null) {
                            for (int i = 0; i < alist.size(); i++) {
                                MessageInfo info = alist.get(i);
                                // msgtome == 1 counts as received and any other value as sent. For
                                // example, 3 received and 2 sent log "TALK", "2", "3". Nothing is
                                // logged when there are no messages.
                                if (info.msgtome == 1) {
                                    nYouChatCount = nYouChatCount + 1;
                                } else {
                                    nIChatCount = nIChatCount + 1;
                                }
                            }
                        }
                        
                        if (nIChatCount > 0 || nYouChatCount > 0) {
                            UsageLog.instance().sendMessage("TALK",
                                    String.valueOf(nIChatCount),
                                    String.valueOf(nYouChatCount));
                        }
                    }
                });
            }

            // Resets the controls to enabled, because checkIsFriend below may disable them.
            findViewById(R.id.cannotchat).setVisibility(View.GONE);
            findViewById(R.id.btn_send).setEnabled(true);
            findViewById(R.id.et_msg).setEnabled(true);
            findViewById(R.id.btn_face).setEnabled(true);

            // Players with a win or loss record against the user (winme or loseme above zero) can
            // always chat; only strangers go through the friend check.
            if (!forcechat && pkinfo.loseme <= 0 && pkinfo.winme <= 0) {
                checkIsFriend(pkinfo);
            }

            ImageView ivHead = (ImageView) findViewById(R.id.pk_player_head);
            BitmapManager.INSTANCE.setImageAndRequestLargeSize(ivHead, pkinfo.facename);
            TextView tvName = (TextView) findViewById(R.id.pk_player_name);
            if (tvName != null) {
                tvName.setText(pkinfo.name);
            }

            ((EditText) findViewById(R.id.et_msg))
                    .setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            boolean bret = false;
                            // Enter sends at once and is consumed, so no newline is inserted.
                            // _doSend clears the box, so a repeated call finds empty text and
                            // sends nothing.
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                bret = true;
                                _doSend(pkinfo);
                            }
                            return bret;
                        }
                    });

            ((EditText) findViewById(R.id.et_msg))
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {

                            boolean bret = false;
                            // Covers keyboards that report a send action instead of an Enter key.
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                bret = true;
                                _doSend(pkinfo);
                            }
                            return bret;
                        }
                    });

            // Replaces the listener the constructor set on this button, so the send button goes to
            // _doSend directly.
            findViewById(R.id.btn_send).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            _doSend(pkinfo);
                        }
                    });

            findViewById(R.id.btn_close).setOnClickListener(this);

            // The adapter gets mHandler to drive the waiting bar and mListView to update it; its
            // timer is stopped by the dismiss listener.
            mAdapter = new ChatMsgViewAdapter(mCon, pkinfo, mHandler, mListView);
            mListView.setAdapter(mAdapter);
        }

    }

    /**
     * 打开聊天对话框，若已打开则不再打开
     * 
     * @return 是否成功打开
     */
    public static boolean start(Context context, PKinfo pKinfo,
            boolean forcechat, boolean fromMsgcenter) {
        // Stored before delegating so the close handler knows whether to open the player profile.
        fromMsgCenter = fromMsgcenter;
        return start(context, pKinfo, forcechat);
    
    }

    /**
     * 打开聊天对话框，若已打开则不再打开
     * 
     * @return 是否成功打开
     */
    public static boolean start(Context context, PKinfo pKinfo,
            boolean forcechat) {
        // Returns false when a chat is already open. Any exception while building, binding or
        // showing clears self, so a later call can try again.
        boolean _ret = false;
        if (self == null) {
            try {

                // self is set here, before show triggers onStart, so a second start call during
                // setup is rejected.
                self = new DlgChat2(context, pKinfo);
                self.Init(pKinfo, context, forcechat);
                self.show();
                _ret = true;
            } catch (final Exception e) {
                e.printStackTrace();
                self = null;
                _ret = false;
            }
        }
        return _ret;
    }

    /**
     * true shows the emoji pager and page dots and hides the emoji button; false does the reverse.
     */
    private void ShowBiaoqing(boolean bshow) {
        if (bshow ) {
            biaoqingBtn.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            page_select.setVisibility(View.VISIBLE);
        } else {
            biaoqingBtn.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            page_select.setVisibility(View.GONE);
        }
    }

    private void HideIME() {
        ((InputMethodManager) mCon.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(findViewById(R.id.et_msg).getWindowToken(),
                                         InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Decodes the emoji at index modulo the array length (for example index 25 of 24 images gives
     * image 1) and scales it to a 25 dp square; at density 2.0 that is 50 px. If scaling fails
     * with OutOfMemoryError the unscaled bitmap is returned; if decoding itself fails the result
     * is null and callers skip the insert.
     */
    private Bitmap _GetBitmap(int index, int[] imgs) {
        Bitmap bitmap = null;
        Bitmap nbitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(mCon.getResources(),
                    imgs[index % imgs.length]);
            int refh = (int)(25 * getContext().getResources().getDisplayMetrics().density);
            nbitmap = BitmapUtil.transform(new Matrix(), bitmap, refh,
                    refh, true, true);
        } catch (OutOfMemoryError e) {
        }
        if (nbitmap == null) {
            nbitmap = bitmap;
        }
        return nbitmap;
    }

    /**
     * Creates three pages but gives only the first grid an adapter here; the second and third
     * grids are filled by GuidePageChangeListener when their page is selected. Each page reads the
     * first 24 entries of its image array, so each array must hold at least 24.
     */
    private void initViewPager() {

        LayoutInflater inflater = LayoutInflater.from(mCon);

        grids = new ArrayList<GridView>();

        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 24; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);
            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
                R.layout.singleexpression, new String[] { "image" },
                new int[] { R.id.image });

        gView1.setAdapter(simpleAdapter);

        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 is the clicked position, which indexes both the image array and the
                // matching name array.
                Bitmap bitmap = _GetBitmap(arg2, expressionImages);
                if (bitmap != null) {
                    ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
                    // The name loses its first and last character, and the span covers the whole
                    // result. For example a 7-character name gives a 5-character string with the
                    // image over positions 0 to 5. The box shows the picture while its text, which
                    // _doSend sends, holds the trimmed name.
                    String str = expressionImageNames[arg2].substring(1,
                            expressionImageNames[arg2].length() - 1);
                    SpannableString spannableString = new SpannableString(str);
                    spannableString.setSpan(imageSpan, 0,
                            expressionImageNames[arg2].length() - 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEditTextContent.append(spannableString);
                }
                // Closes the emoji panel after each pick, and also when the bitmap could not be
                // made.
                ShowBiaoqing(false);
            }
        });

        grids.add(gView1);

        gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
        grids.add(gView2);

        gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
        grids.add(gView3);

        // Each page is one of the three grid views, so instantiateItem returns the grid itself and
        // isViewFromObject compares identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }

        };

        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Moves the focused dot to the selected page. Selecting page 1 or 2 also builds that grid's
     * adapter and click handler, again on every selection.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            switch (arg0) {
            case 0:
                // Only the dots for pages 0 and 1 are updated here.
                page0.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_focused));
                page1.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_unfocused));
                break;
            case 1:
                page1.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_focused));
                page0.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_unfocused));
                page2.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_unfocused));

                // Same 24-item grid as the first page, built from the second image set.
                List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < 24; i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();

                    listItem.put("image", expressionImages1[i]);

                    listItems.add(listItem);
                }

                SimpleAdapter simpleAdapter = new SimpleAdapter(mCon,
                        listItems, R.layout.singleexpression,
                        new String[] { "image" }, new int[] { R.id.image });

                gView2.setAdapter(simpleAdapter);

                gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {

                        Bitmap bitmap = _GetBitmap(arg2, expressionImages1);
                        if (bitmap != null) {
                            ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
                            // Same trimming and span as the first page, using the second name set.
                            String str = expressionImageNames1[arg2].substring(
                                    1, expressionImageNames1[arg2].length() - 1);

                            SpannableString spannableString = new SpannableString(
                                    str);

                            spannableString.setSpan(imageSpan, 0,
                                    expressionImageNames1[arg2].length() - 2,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            mEditTextContent.append(spannableString);
                        }
                        ShowBiaoqing(false);
                    }
                });

                break;
            case 2:
                page2.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_focused));
                page1.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_unfocused));
                page0.setImageDrawable(mCon.getResources().getDrawable(
                        R.drawable.page_unfocused));

                // Third page, built the same way from the third image set.
                List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < 24; i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();

                    listItem.put("image", expressionImages2[i]);

                    listItems1.add(listItem);
                }

                SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon,
                        listItems1, R.layout.singleexpression,
                        new String[] { "image" }, new int[] { R.id.image });

                gView3.setAdapter(simpleAdapter1);

                gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {

                        Bitmap bitmap = _GetBitmap(arg2, expressionImages2);
                        if (bitmap != null) {
                            ImageSpan imageSpan = new ImageSpan(mCon, bitmap);

                            // Same trimming and span as the first page, using the third name set.
                            String str = expressionImageNames2[arg2].substring(
                                    1, expressionImageNames2[arg2].length() - 1);

                            SpannableString spannableString = new SpannableString(
                                    str);

                            spannableString.setSpan(imageSpan, 0,
                                    expressionImageNames2[arg2].length() - 2,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            mEditTextContent.append(spannableString);
                        }
                        ShowBiaoqing(false);
                    }
                });

                break;
            }

        }

    }

    /**
     * Sends the text box contents to the player; empty text does nothing. The message is added to
     * the list at once, before the server answers. On success it is also stored in MessageManager
     * as a recent conversation; on failure a retry tip is shown and the local entry stays in the
     * list.
     */
    private void _doSend(final PKinfo pkinfo) {
        final String tag = mEditTextContent.getText().toString();

        if (tag.length() > 0) {
            // Marks that this session sent something, so the dismiss listener saves the contact.
            HaveSendMsg = true;
            UsageLog.instance().sendMessage("TALK_send");

            mAdapter.appendLocalMessageAndShow(tag);

            GameManager.instance().RequestSendChat(pkinfo.openid, tag,
                    new DTWData.IDTWDataListener() {
                        public void docomplete(int c, DTWData.DTWObject data) {
                            // The reply is ignored once the dialog is gone or the player has no
                            // openid.
                            if (self != null && pkinfo.openid != null) {
                                if (c == DTWData.SUCCESS) {
                                    // Uses the server's "t" value when the reply has it; otherwise
                                    // the literal text "null" is stored.
                                    String s = "null";
                                    if (data.hasKey("t")) {
                                        s = data.getStrValue("t");
                                    }

                                    // 更新最近联系人
                                    MessageManager.instance().AppendMessage(
                                            pkinfo.openid, tag, s, 0);

                                } else {
                                    TipManager.instance()
                                    .ShowRelease(
                                            R.string.send_msg_fail_try);
                                }
                            }
                        }
                    });

            mEditTextContent.setText("");// 清空编辑框数据
            // Closes the emoji pager and dots but leaves the emoji button as it is, unlike
            // ShowBiaoqing(false).
            viewPager.setVisibility(View.GONE);
            page_select.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
            // Scrolls to the newest entry, which is the one just appended.
            mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
            HideIME();
        }
    }

    /**
     * Handles the emoji button and the close button; the send button has its own listener from
     * Init.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, the same flag HideIME uses; the keyboard
        // is hidden before the emoji panel takes its place.
        if (id == R.id.btn_face) {// 输入法隐
            ((InputMethodManager) mCon
             .getSystemService(Context.INPUT_METHOD_SERVICE))
             .hideSoftInputFromWindow(findViewById(R.id.et_msg).getWindowToken(), 2);
            ShowBiaoqing(true);
        } else if (id == R.id.btn_close) {
            dismiss();
            // Opened from the message center: closing just returns there. Otherwise it opens the
            // profile of the player who was chatted with.
            if (!fromMsgCenter) {
                if (mPKinfo != null) {
                    DlgOtherInfo.show(mCon, mPKinfo.openid, mPKinfo.facename,
                            mPKinfo.name, false, true, null);
                }
            } else {
                fromMsgCenter = false;
            }
            // Logged on the close button only; other ways of dismissing the dialog skip this
            // event.
            UsageLog.instance().sendMessage("TALK_close");
        }
    }

}
