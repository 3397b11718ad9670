/*
 * Shows one leaderboard dialog at a time, with two pager pages (flower and rich) and a title
 * gallery that stays in step with the pager. All state is static and shared: `mRankInfo` caches
 * the last server response, and `flowerData`/`richData` hold the values each page displays.
 * Building a page calls `changeToType`, which either fills the page from the cache through
 * `updateUIdata`, or asks `GameManager` for the lists through `updateData` and fills the page when
 * the reply arrives. `DialogServer` swaps the pager and a progress bar while this happens. `close`
 * dismisses the dialog and drops the cached lists, so the next opening fetches them again.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.adapters.MySpinnerAdapter;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IRequstRankListListener;
import com.ixronia.Challenger.type.LeaderBoardData;
import com.ixronia.Challenger.type.RankInfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgLeaderboardEntrance {
	
	/**
	 * Keys that select which board a page, a fetch or a click handler works on; they are compared
	 * with `equals`.
	 */
	private static final String FLOWERBOARD = "FLOWERBOARD";
	private static final String RICHBOARD   = "RICHBOARD";
	
	/**
	 * Another player's positions, stored by `setScore`; the pages show them in place of the
	 * player's own rank when `show` was called with `self` false.
	 */
	private static int otherFlowerPos;
	private static int otherRichPos;
	
	
	/**
	 * Cache of the latest response. `close` sets it to null, and `changeToType` recreates it
	 * empty, so a reply to a request made before closing fails the identity check in `updateData`.
	 */
	private static RankInfo mRankInfo  = new RankInfo();

	/**
	 * Per-board values copied out of `mRankInfo`; the enter-board click handlers read them when
	 * the user opens a full list.
	 */
	private static LeaderBoardData flowerData = new LeaderBoardData();
	private static LeaderBoardData richData   = new LeaderBoardData();
	
	
	/**
	 * Copied from the arguments of the latest `show` call and read later by `updateUIdata` and the
	 * click handlers, so every page in one dialog shares these values.
	 */
	private static boolean mIsLastWeek = false ;
	private static boolean isSelf  = true;
	
	/**
	 * Only takes effect on pages filled after this call, and only when `show` is given `self`
	 * false.
	 */
	public static void setScore(int oFlowerPos,int oRichPos){
		otherFlowerPos = oFlowerPos;
		otherRichPos = oRichPos;
	}
	
	/**
	 * Builds and shows the dialog, then wires the pager and gallery; data loading starts when the
	 * pager creates its pages.
	 */
	public static void show(final Context context,final boolean isLastWeek,final boolean self) {
		// If a dialog is already open, a this-week request is ignored. A last-week request
		// switches the exit animation on the old dialog, closes it, and then builds a new one.
		if( dialog != null && dialog.isShowing()){
			if(isLastWeek == false){
				return;
			}else{
				dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);	
				close();
			}
		}
		// Must be set before the pager's adapter builds pages, because `updateUIdata` reads these
		// fields.
		isSelf  = self;
		mIsLastWeek = isLastWeek ;
		dialog = new Dialog(context, R.style.NobackDialog);
		//Window setting
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				         WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;  
		window.setAttributes(lp);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_leaderboard_entrance, null);
		
		// Sizes scale from a 480-pixel-wide design of 444 by 675. For example, a 720x1280 screen
		// gives width 720*444/480 = 666 and height min(1280, 720*675/480 = 1012) = 1012.
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels*444/480, 
				Math.min(dm.heightPixels,dm.widthPixels*675/480));
		
		final View bg = view.findViewById(R.id.main_list);
		ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
		layoutParam.width = dm.widthPixels*444/480;
		layoutParam.height = Math.min(dm.heightPixels,dm.widthPixels*675/480);
		// Ratio of the real height to the design height; with the example height of 1012, hScale
		// is about 1.499.
		float hScale = (float)layoutParam.height/675.0f;
		bg.setLayoutParams(layoutParam);
		
		View title = view.findViewById(R.id.title_area);
		layoutParam = title.getLayoutParams();
		// Design title height of 67 scaled by hScale; in the example, (int)(67*1.499) = 100.
		layoutParam.height = (int)(67.0f*hScale);
		title.setLayoutParams(layoutParam);
		dialog.setContentView(view, lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);	
		dialog.show();
		Challenger.leaderboardOpened();
		
		
		// The pager is looked up after `show()`. Each page is inflated on demand and filled
		// through `changeToType`.
		ViewPager viewPager = (ViewPager)dialog.findViewById(R.id.viewpager);
		if(viewPager != null){
			viewPager.setAdapter(new PagerAdapter(){

				@Override
				public Object instantiateItem(ViewGroup viewGroup, int position){
					View rowView = LayoutInflater.from(context).inflate(R.layout.vp_leaderboard, null);
					viewGroup.addView(rowView, 0);
					// Page 1 is the rich board, and every other position falls back to the flower
					// board.
					if(position == 1){
						changeToType(context, rowView ,DlgLeaderboardEntrance.RICHBOARD,isLastWeek);
					}else{
						changeToType(context, rowView ,DlgLeaderboardEntrance.FLOWERBOARD,isLastWeek);
					}
					
					return rowView;
				}
				
				@Override
				public boolean isViewFromObject(View view, Object obj) {
					return view == obj;
				}

				@Override
				public int getCount()
				{
					// Two fixed pages, matching the two drawables in the title gallery.
					return 2;
				}
				
			});
			
			// When the user swipes, the gallery selection follows the page, and the gallery
			// listener below moves the pager back to the same page.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				
				@Override
				public void onPageSelected(int position)
				{
					Gallery gl_tag = (Gallery) dialog.findViewById(R.id.gl_title);
					gl_tag.setSelection(position);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
				
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0)
				{
					
				}
			});
			
			
		}
		
		
		
		// Title tabs: index 0 is the flower title and index 1 is the rich title, the same order as
		// the pager pages.
		Gallery mainGallery = (Gallery)dialog.findViewById(R.id.gl_title);
		final MySpinnerAdapter adapter = new MySpinnerAdapter(context,    
				new int[] {
						R.drawable.title_flower,
						R.drawable.title_rich,
				});
		mainGallery.setAdapter(adapter);
		
		
		// Marks the tapped title as selected in the adapter and redraws it before moving the
		// pager.
		mainGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
	            adapter.setSelected(position);  
	            adapter.notifyDataSetChanged();  
	            
	            // Any index other than 1 goes to the flower page.
	            switch(position){
	            case 0:
					((ViewPager)dialog.findViewById(R.id.viewpager)).setCurrentItem(0);
					break;
	            case 1:	
					((ViewPager)dialog.findViewById(R.id.viewpager)).setCurrentItem(1);
					break;
				default:
					((ViewPager)dialog.findViewById(R.id.viewpager)).setCurrentItem(0);
					break;
	            }
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
		// Starts on the flower tab, matching the pager's first page.
		mainGallery.setSelection(0);
		
		
		View closeBtn = view.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick(View v) {
				UsageLog.instance().sendMessage("leaderboard_close");
				close();
			}
		});
		// Closes on the back key's down event only, and returns true so the dialog does not handle
		// that key itself.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					close();
					result = true;
				}
				return result;
			}
		});
		
		
		viewPager.setCurrentItem(0);
	}
	/**
	 * The one open dialog, or null once `close` has run; `DialogServer` checks it before touching
	 * any view.
	 */
	private static Dialog dialog = null;
	/**
	 * Safe to call twice: a second call finds `dialog` null and does nothing.
	 */
	private static void close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			// Clearing the lists makes `changeToType` fetch again the next time the dialog opens,
			// instead of reusing the old rankings.
			flowerData.mAllRankList = null;
			flowerData.mFriendRankList = null;
			richData.mAllRankList = null;
			richData.mFriendRankList = null;
			mRankInfo = null;
		}
	}
	
	/**
	 * Called for each pager page. It shows the progress bar, copies the cached ranks for `newType`
	 * into that board's data, and then fills the page or starts a fetch.
	 */
	public static void changeToType(Context context,View rowView,String newType,boolean islastWeek){
		
		// Hides the pager behind the progress bar until `RefreshComplete` runs, either below when
		// the data is cached or in the fetch callback.
		if(DialogServer != null){
			DialogServer.Wait();
		}
		
		boolean hasData = false;
		// After `close` the cache is null, so a fresh empty one is made; its lists are null, which
		// forces a fetch.
		if (mRankInfo == null) {
			mRankInfo = new RankInfo();
		}
		// Need score and best position are not copied here; they keep whatever the last
		// `Docomplete` stored.
		if(newType != null){
			if(DlgLeaderboardEntrance.FLOWERBOARD.equals(newType)){
				flowerData.mAllMyPos = mRankInfo.All_Flower_OwnPos;
				flowerData.mAllMyScore = mRankInfo.All_Flower_OwnScore;
				flowerData.mAllRankList = mRankInfo.mAll_flower;
				flowerData.mFriendMyPos = mRankInfo.Friend_Flower_OwnPos;
				flowerData.mFriendMyScore = mRankInfo.Friend_Flower_OwnScore;
				flowerData.mFriendRankList = mRankInfo.mFriend_flower;
				
				
				
			}else if(DlgLeaderboardEntrance.RICHBOARD.equals(newType)){
				richData.mAllMyPos = mRankInfo.All_rich_OwnPos;
				richData.mAllMyScore = mRankInfo.All_rich_OwnScore;
				richData.mAllRankList = mRankInfo.mAll_rich;
				richData.mFriendMyPos = mRankInfo.Friend_rich_OwnPos;
				richData.mFriendMyScore = mRankInfo.Friend_rich_OwnScore;
				richData.mFriendRankList = mRankInfo.mFriend_rich;
			}
			// The page is filled from the cache when either board already has both lists.
			// Otherwise a fetch is started, and the progress bar stays up until it returns.
			if((flowerData.mAllRankList != null && flowerData.mFriendRankList != null) ||
					(richData.mAllRankList != null && richData.mFriendRankList != null)){
				hasData = true;
				updateUIdata(context,rowView,newType);
		    }else{
				updateData(newType,islastWeek,rowView);
			}
		}
		// After a fetch is started, the bar is left visible here; the fetch callback lowers it.
		if(hasData && DialogServer != null){
			DialogServer.RefreshComplete();
		}
	}
	
	

	/**
	 * Writes the rank texts, the rise hints and the best position into one page, then sets the two
	 * buttons that open the full all-player and friend lists.
	 */
	private static void updateUIdata(final Context context,View rootView, final String type){
		if(rootView != null){
			// Last-week pages hide all position and rise views but keep the friend section and the
			// buttons.
			if(mIsLastWeek ==true){
				rootView.findViewById(R.id.myposition_allboard).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.myposition_friendboard).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.upnum_allboard).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.upnum_friendboard).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.best_position).setVisibility(View.GONE);
			}else{
				
				// The friend section only appears on the player's own board.
				if(isSelf){
					rootView.findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
				}else{
					
					rootView.findViewById(R.id.friend_layout).setVisibility(View.GONE);
				}			
				if(DlgLeaderboardEntrance.FLOWERBOARD.equals(type))
				{
					if(!isSelf){
						// A position of 9999 or more shows the fixed text instead of a numbered
						// rank.
						if(otherFlowerPos >= 9999){
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("未上榜");
						}else{
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+otherFlowerPos+"名");
						}
					}else{
						// At 9999 or more, the fixed text is used only when a positive need score
						// is stored; otherwise the raw number is printed.
						if(flowerData.mAllMyPos >= 9999){
							if(flowerData.mAllNeedScore > 0){
								((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("未上榜");
							}else{
								((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+flowerData.mAllMyPos+"名");
							}
							
						}else{
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+flowerData.mAllMyPos+"名");
						}
						((TextView) rootView.findViewById(R.id.myposition_friendboard)).setText("第"+flowerData.mFriendMyPos+"名");
					}
					// A smaller number means a better rank. For example, old 12 and new 8 shows a
					// rise of 4 and stores 8, so the same rise is not shown again on the next
					// refresh.
					if(flowerData.mAllMyPos < flowerData.mOldAllMyPos){
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setText("上升"+String.valueOf(flowerData.mOldAllMyPos-flowerData.mAllMyPos)+"个名次");
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setVisibility(View.VISIBLE);
						flowerData.mOldAllMyPos = flowerData.mAllMyPos;
					}else{
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setVisibility(View.GONE);
						// The best position appears only when there is no rise to show, and only
						// for values from 1 to 9998.
						if(flowerData.mAllBestPosition > 0 && flowerData.mAllBestPosition < 9999){
							rootView.findViewById(R.id.best_position).setVisibility(View.VISIBLE);
							((TextView) rootView.findViewById(R.id.best_position)).setText("本周最好名次："+flowerData.mAllBestPosition);
						}else{
							rootView.findViewById(R.id.best_position).setVisibility(View.GONE);
						}
						
					}
					
					// The friend board follows the same rise rule and stores the new position
					// after showing it.
					if(flowerData.mFriendMyPos < flowerData.mOldFriendMyPos){
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setText("上升"+String.valueOf(flowerData.mOldFriendMyPos-flowerData.mFriendMyPos)+"个名次");
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setVisibility(View.VISIBLE);
						flowerData.mOldFriendMyPos = flowerData.mFriendMyPos;
					}else{
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setVisibility(View.GONE);
					}
				}
				else 
				  if(DlgLeaderboardEntrance.RICHBOARD.equals(type))
				{
					
					// Mirrors the flower branch, using the rich fields and `otherRichPos`.
					if(!isSelf){
						if(otherRichPos >= 9999){
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("未上榜");
						}else{
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+otherRichPos+"名");
						}
					}else{
						if(richData.mAllMyPos >= 9999){
							if(richData.mAllNeedScore > 0){
								((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("未上榜");
							}else{
								((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+richData.mAllMyPos+"名");
							}
							
						}else{
							
							((TextView) rootView.findViewById(R.id.myposition_allboard)).setText("第"+richData.mAllMyPos+"名");
						}
						((TextView) rootView.findViewById(R.id.myposition_friendboard)).setText("第"+richData.mFriendMyPos+"名");
					}
					
					// A rise on the rich board is stored once shown, in the same way as on the
					// flower board.
					if(richData.mAllMyPos < richData.mOldAllMyPos){
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setText("上升"+String.valueOf(richData.mOldAllMyPos-richData.mAllMyPos)+"个名次");
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setVisibility(View.VISIBLE);
						richData.mOldAllMyPos = richData.mAllMyPos;
					}else{
						((TextView) rootView.findViewById(R.id.upnum_allboard)).setVisibility(View.GONE);
						if(richData.mAllBestPosition > 0 && richData.mAllBestPosition < 9999){
							rootView.findViewById(R.id.best_position).setVisibility(View.VISIBLE);
							((TextView) rootView.findViewById(R.id.best_position)).setText("本周最好名次："+richData.mAllBestPosition);
						}else{
							rootView.findViewById(R.id.best_position).setVisibility(View.GONE);
						}
					}
					
					if(richData.mFriendMyPos < richData.mOldFriendMyPos){
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setText("上升"+String.valueOf(richData.mOldFriendMyPos-richData.mFriendMyPos)+"个名次");
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setVisibility(View.VISIBLE);
						richData.mOldFriendMyPos = richData.mFriendMyPos;
					}else{
						((TextView) rootView.findViewById(R.id.upnum_friendboard)).setVisibility(View.GONE);
					}
				}
			}
			
			// The handlers read `flowerData`/`richData` when clicked, not when set, so they open
			// whatever a later fetch has stored.
			View startGroup = rootView.findViewById(R.id.enterAllBoard);
			startGroup.setOnClickListener( new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if(DlgLeaderboardEntrance.FLOWERBOARD.equals(type)){
						DlgLeaderboard.showLeaderBoard(mIsLastWeek,context,"f_a",flowerData.mAllMyPos,flowerData.mAllMyScore, flowerData.mAllRankList,flowerData.mAllNeedScore);
						UsageLog.instance().sendMessage("Rank_Moods_World");
					}else if(DlgLeaderboardEntrance.RICHBOARD.equals(type)){
						DlgLeaderboard.showLeaderBoard(mIsLastWeek,context,"b_a",richData.mAllMyPos,richData.mAllMyScore, richData.mAllRankList,richData.mAllNeedScore);
						UsageLog.instance().sendMessage("Rank_Rich_World");
					}
				}
			});
			
			// Friend lists are opened with a need score of -1, whereas the all-player lists pass
			// the stored need score.
			View createGroup = rootView.findViewById(R.id.enterFriendBoard);
			createGroup.setOnClickListener( new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if(DlgLeaderboardEntrance.FLOWERBOARD.equals(type)){
						DlgLeaderboard.showLeaderBoard(mIsLastWeek,context,"f_f",flowerData.mFriendMyPos,flowerData.mFriendMyScore, flowerData.mFriendRankList,-1);
						UsageLog.instance().sendMessage("Rank_Moods_Friend");
					}else if(DlgLeaderboardEntrance.RICHBOARD.equals(type)){
						DlgLeaderboard.showLeaderBoard(mIsLastWeek,context,"b_f",richData.mFriendMyPos,richData.mFriendMyScore, richData.mFriendRankList,-1);
						UsageLog.instance().sendMessage("Rank_Rich_Friend");
					}
					
				}
			});
			
		}
	}
	
	/**
	 * Requests both lists (all players and friends) for one board, and merges the reply into
	 * `mRankInfo` on the listener thread that `GameManager` uses.
	 */
	public static void updateData(final String type,final boolean islastWeek,final View rootView){
		if(type != null){
			final ArrayList<String> list = new ArrayList<String>();
			// The cache object this request belongs to; the callback compares against it by
			// identity.
			final RankInfo requestInfo = mRankInfo;
			if(DlgLeaderboardEntrance.FLOWERBOARD.equals(type)){
				list.add("f_a");
				list.add("f_f");
			}	
			else if(DlgLeaderboardEntrance.RICHBOARD.equals(type)){
				list.add("b_a");
				list.add("b_f");
			}
			// A reply may carry either board. Each board is merged only when both of its lists are
			// present, and the page is filled only for the board that was requested.
			IRequstRankListListener datalistener = new IRequstRankListListener(){
				@Override
				public void Docomplete(RankInfo rankInfo) {
					// Responses for a cache that was cleared or replaced since the request are dropped.
					if (rankInfo != null && mRankInfo != null && mRankInfo == requestInfo) {
						// The rich half is stored in the cache even if this request was for the
						// flower board, so a later `changeToType` can find it.
						if (rankInfo.mAll_rich != null && rankInfo.mFriend_rich != null) {
							mRankInfo.mAll_rich = rankInfo.mAll_rich;
							mRankInfo.All_rich_OwnPos = rankInfo.All_rich_OwnPos;
							mRankInfo.All_rich_OwnScore = rankInfo.All_rich_OwnScore;
							mRankInfo.mFriend_rich = rankInfo.mFriend_rich;
							mRankInfo.Friend_rich_OwnPos = rankInfo.Friend_rich_OwnPos;
							mRankInfo.Friend_rich_OwnScore = rankInfo.Friend_rich_OwnScore;
							mRankInfo.All_rich_Need_Score = rankInfo.All_rich_Need_Score;
							mRankInfo.All_Rich_BestPosition = rankInfo.All_Rich_BestPosition;
							// A value of -1 marks that no earlier position was stored; it is
							// seeded with the current one, so the first load shows no rise.
							richData.mOldAllMyPos = richData.mOldAllMyPos == -1 ?mRankInfo.All_rich_OwnPos:richData.mOldAllMyPos;
							richData.mOldFriendMyPos = richData.mOldFriendMyPos == -1 ?mRankInfo.Friend_rich_OwnPos:richData.mOldFriendMyPos;
							// Only the requested board's data and page are updated, and the
							// progress bar is then hidden.
							if(type.equals(DlgLeaderboardEntrance.RICHBOARD)){
								richData.mAllMyPos = mRankInfo.All_rich_OwnPos;
								richData.mAllMyScore = mRankInfo.All_rich_OwnScore;
								richData.mAllRankList = mRankInfo.mAll_rich;
								richData.mFriendMyPos = mRankInfo.Friend_rich_OwnPos;
								richData.mFriendMyScore = mRankInfo.Friend_rich_OwnScore;
								richData.mAllBestPosition = mRankInfo.All_Rich_BestPosition;
								richData.mFriendRankList = mRankInfo.mFriend_rich;
								richData.mAllNeedScore = mRankInfo.All_rich_Need_Score;
								if(DialogServer != null){
									updateUIdata(dialog.getContext(), rootView,type);
									DialogServer.RefreshComplete();
								}
							}
						}
						// Same merge for the flower lists, again independent of the requested
						// type.
						if (rankInfo.mAll_flower != null && rankInfo.mFriend_flower != null) {
							mRankInfo.mAll_flower = rankInfo.mAll_flower;
							mRankInfo.All_Flower_OwnPos = rankInfo.All_Flower_OwnPos;
							mRankInfo.All_Flower_OwnScore = rankInfo.All_Flower_OwnScore;
							mRankInfo.mFriend_flower = rankInfo.mFriend_flower;
							mRankInfo.Friend_Flower_OwnPos = rankInfo.Friend_Flower_OwnPos;
							mRankInfo.Friend_Flower_OwnScore = rankInfo.Friend_Flower_OwnScore;
							mRankInfo.All_Flower_Need_Score = rankInfo.All_Flower_Need_Score;
							mRankInfo.All_Flower_BestPosition = rankInfo.All_Flower_BestPosition;
							flowerData.mOldAllMyPos = flowerData.mOldAllMyPos == -1 ?mRankInfo.All_Flower_OwnPos:flowerData.mOldAllMyPos;
							flowerData.mOldFriendMyPos = flowerData.mOldFriendMyPos == -1 ?mRankInfo.Friend_Flower_OwnPos:flowerData.mOldFriendMyPos;
							if(type.equals(DlgLeaderboardEntrance.FLOWERBOARD)){
								
								flowerData.mAllBestPosition = mRankInfo.All_Flower_BestPosition;
								flowerData.mAllMyPos = mRankInfo.All_Flower_OwnPos;
								flowerData.mAllMyScore = mRankInfo.All_Flower_OwnScore;
								flowerData.mAllRankList = mRankInfo.mAll_flower;
								flowerData.mFriendMyPos = mRankInfo.Friend_Flower_OwnPos;
								flowerData.mFriendMyScore = mRankInfo.Friend_Flower_OwnScore;
								flowerData.mFriendRankList = mRankInfo.mFriend_flower;
								flowerData.mAllNeedScore = mRankInfo.All_Flower_Need_Score;
								if(DialogServer != null){
									updateUIdata(dialog.getContext(), rootView,type);
									DialogServer.RefreshComplete();
								}
							}
						}
					}
				}
			};
			// Last-week and current rankings use separate request calls with the same codes and
			// listener.
			if(islastWeek == true){
			    GameManager.instance().RequestCustome_LastRankList(list,datalistener);
			}else{
				GameManager.instance().RequestCustomeRankList(list,datalistener);
			}
			
		}
	}
	
	/**
	 * Toggles between the pager and the progress bar. Its other two methods do nothing here.
	 */
	private static IDialogServer  DialogServer= new IDialogServer() {
		
		@Override
		public void RefreshComplete() {
			// After `close`, `dialog` is null, so a late callback changes no views.
			if(dialog != null){
				dialog.findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onItemSelected(int itemIndex) {
		}
		
		@Override
		public void Close(Bundle dataBundle) {
		}

		// Counterpart of `RefreshComplete`: it hides the pager and shows the progress bar.
		@Override
		public void Wait() {
			if(dialog != null){
				dialog.findViewById(R.id.viewpager).setVisibility(View.INVISIBLE);
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
			}
		}
	};
	
	
}
