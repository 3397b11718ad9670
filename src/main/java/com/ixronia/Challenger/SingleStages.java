/*
 * Shows a full-screen dialog that lists story stages period by period in a ViewPager, with a
 * Gallery of period titles kept in step with it. Only one instance is used at a time, held in
 * theDlg: the constructor sets it, the back button, the back key and both Cancel choices clear it,
 * and every static method and callback checks it before touching views. Construction starts two
 * independent loads, the scene configuration through GameManager and the progress sync through
 * SyncManager. Each load sets its ready flag and calls continueLoadData, which builds the pager
 * only once both have arrived, in either order. refresh recomputes which exams are unlocked and
 * notifies every page adapter, and any dismissal updates user info and shows ActivityCentre.
 */
package com.ixronia.Challenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixronia.Challenger.adapters.MySpinnerTextAdapter;
import com.ixronia.Challenger.adapters.SingleStageAdapter;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.ExamData;
import com.ixronia.Challenger.data.PeriodData;
import com.ixronia.Challenger.data.SceneData;
import com.ixronia.Challenger.data.ThemeData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.dialogs.DlgDailyReward;
import com.ixronia.Challenger.dialogs.DlgShop;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.SyncManager;
import com.ixronia.Challenger.type.IGetGameConfigListener;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class SingleStages extends Dialog {
	/**
	 * The single live dialog; static methods do nothing while it is null, so callbacks that arrive
	 * after an explicit close are ignored.
	 */
	private static SingleStages theDlg = null;
	private LayoutInflater mInflater = null;
	/**
	 * Passed to every page adapter; because it reads mSceneData at call time, adapters see the
	 * scene data even if it is stored after they are created.
	 */
	private StoryGetter mStoryGetter = null;
	
	private SceneData mSceneData = null;
	/**
	 * Set by the scene callback; continueLoadData also requires mProgressDataReady and a non-null
	 * mSceneData before building anything.
	 */
	private boolean mSceneDataReady = false;
	private boolean mProgressDataReady = false;
	/**
	 * Each adapter created by instantiateItem is appended here so refresh can tell every visible
	 * list to redraw.
	 */
	private ArrayList<SingleStageAdapter> adapters = null;
	
	public class StoryGetter {		
		public SceneData getSceneData() {
			return mSceneData;			
		}
	}
	
	/**
	 * Reuses an existing dialog; when none exists, the constructor stores itself in theDlg, which
	 * is why the second null check normally passes.
	 */
	public static void show(Context context) {
		if (theDlg == null) {
			// the constructor registers itself as theDlg
			new SingleStages(context);
		}
		if (theDlg != null) {
			theDlg.show();
		}
	}
	
	public SingleStages(final Context context) {
		super(context, R.style.NobackDialog);
		
		mInflater = LayoutInflater.from(context);
		
		View view = mInflater.inflate(R.layout.single_stages, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Makes the content exactly the screen's pixel size.
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
		getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		
		// Scales against an 800-pixel design height, e.g. a 1600-pixel screen gives 2.0 and an 81
		// * 2.0 = 162 pixel title bar.
		float hScale = (float) lay.height / (float) 800;
		
		View title = view.findViewById(R.id.title_area);
		ViewGroup.LayoutParams params = title.getLayoutParams();
		params.height = (int) (81 * hScale);
		title.setLayoutParams(params);
		
		setContentView(view, lay);
		
		// Must happen before refreshBtnReward and the async requests, since they return early or
		// skip their work while theDlg is null.
		theDlg = this;
		
		mStoryGetter = new StoryGetter();
		
		adapters = new ArrayList<SingleStageAdapter>();
		
		refreshBtnReward();
		
		// A null result means the download failed; the alert cannot be cancelled by touch, so the
		// user must either retry or close the stages dialog.
		GameManager.instance().requestStoryGameConfig(new IGetGameConfigListener() {
			@Override
			public void doComplete(SceneData data) {
				if (theDlg != null) {
					if (data == null) {
						new AlertDialog.Builder(context)
								.setCancelable(false)
								.setTitle("提示")
								.setMessage("关卡数据下载失败，请确认并保持网络畅通。")
								.setPositiveButton("重试", new DialogInterface.OnClickListener() { 				
								    public void onClick(DialogInterface dialog, int which) { 
								    	retry();
								    } 
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										SingleStages.this.dismiss();
										theDlg = null;
									}
								}).show();
						return;
					}
					
					mSceneData = data;
					theDlg.mSceneDataReady = true;
					continueLoadData();
				}
			}

			// Passes this same listener back, so each retry that fails raises the same alert
			// again.
			public void retry() {
				GameManager.instance().requestStoryGameConfig(this);
			}
		});
		
		// Code 1 marks progress ready, and -1 raises a retry alert; any other code does nothing,
		// leaving the loading layer visible.
		SyncManager.instance().CheckDataPrepare(new DTWData.IDTWDataListener() {
			@Override
			public void docomplete(int code, DTWData.DTWObject data) {
                if (code == 1) {
                	mProgressDataReady = true;
                	continueLoadData();
                } else if (code == -1){
                	new AlertDialog.Builder(context)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage("闯关进度同步失败，请确认并保持网络畅通。")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() { 				
					    public void onClick(DialogInterface dialog, int which) { 
					    	retry();
					    } 
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SingleStages.this.dismiss();
							theDlg = null;
						}
					}).show();
                }
			}

			public void retry() {
				SyncManager.instance().CheckDataPrepare(this);
			}
		});
		
		View helpBtn = findViewById(R.id.btn_help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupWindow popwin = new PopupWindow(context);
				popwin.setOutsideTouchable(true);
				popwin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rule_background));
				popwin.setWindowLayoutMode(0, 0);
				// The width is the full screen width, and the height is three quarters of the
				// screen height, e.g. 600 pixels on an 800-pixel screen.
				popwin.setWidth(dm.widthPixels *  480 / 480);
				popwin.setHeight(dm.heightPixels * 600 / 800);
				popwin.setFocusable(true);
                LayoutInflater inflater = LayoutInflater.from(context);
                popwin.setContentView(inflater.inflate(R.layout.single_stage_help, null));
                
                // Drops the help popup 5 dp below the title bar.
                popwin.showAsDropDown(findViewById(R.id.title_area), 0, (int) (5 * dm.density));
			}
		});
		
		View shopBtn = findViewById(R.id.btn_shop);
		shopBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show shop
				DlgShop.show(context);
			}
		});
		
		View rewardBtn = findViewById(R.id.btn_reward);
		rewardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show daily reward
				DlgDailyReward.show(context);
			}
		});
		
		findViewById(R.id.tip_shop).setVisibility(View.INVISIBLE);
		// Hides the shop tip when the finger lifts; returning false leaves the touch unconsumed so
		// the button's click handling still runs.
		findViewById(R.id.btn_shop).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.tip_shop).setVisibility(View.INVISIBLE);
				} 
				return false;
			}
		});
		
		// A long press shows the tip, which stays visible only until the touch listener sees
		// ACTION_UP.
		findViewById(R.id.btn_shop).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				findViewById(R.id.tip_shop).setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		findViewById(R.id.tip_reward).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_reward).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.tip_reward).setVisibility(View.INVISIBLE);
				} 
				return false;
			}
		});
		
		findViewById(R.id.btn_reward).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				findViewById(R.id.tip_reward).setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		View backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    SingleStages.this.dismiss();
		  		theDlg = null;				
			}
		});
		
		// Reacts only to ACTION_DOWN of the back key, so the matching ACTION_UP does not dismiss a
		// second time.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					SingleStages.this.dismiss();
			  		theDlg = null;
			  		result = true;
		    	} 
				return result;
			}
		});
		
		// Runs for every dismissal, including the retry-alert Cancel paths.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UserData.instance().UpdateUserInfo();
				ActivityCentre.show(((Dialog) dialog).getContext(), true);
			}
		});
	}
	
	/**
	 * Bounces the view between 10% of its own height below and 20% above its position, 250 ms each
	 * way, reversing forever; clearing first restarts rather than stacks the animation.
	 */
	private static void playJumpAnimation(View view) {
		Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
			    Animation.RELATIVE_TO_SELF, -0.2f);
		animation1.setDuration(250);
		animation1.setRepeatCount(-1);
		animation1.setRepeatMode(Animation.REVERSE);
		view.clearAnimation();
		view.startAnimation(animation1);
	}
	
	/**
	 * Asks GameManager for the reward task state and shows the bouncing badge only when the reply
	 * is non-empty and has_task is above zero.
	 */
	public static void refreshBtnReward() {
		if (theDlg != null) {
			GameManager.instance().RequestRewardTask(true, new DTWData.IDTWDataListener() {
				
				@Override
				public void docomplete(int code, DTWData.DTWObject data) {
					// Checked again because the dialog may have been closed before the reply
					// arrived.
					if (theDlg != null) {
						if (!data.empty() && data.getIntValue("has_task") > 0) {
							theDlg.findViewById(R.id.iv_havereward).setVisibility(View.VISIBLE);
							playJumpAnimation(theDlg.findViewById(R.id.iv_havereward));
						} else {
							theDlg.findViewById(R.id.iv_havereward).setVisibility(View.GONE);
							theDlg.findViewById(R.id.iv_havereward).clearAnimation();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Runs a two-step sequence on one Runnable: 700 ms after the call it shows the notice, then 2
	 * s later it hides it and moves the pager forward.
	 */
	public static void showUpgradeSchool(final Context context) {
		if (theDlg != null) {
			 final Handler handler=new Handler(); 
		     Runnable runnable=new Runnable(){  
		         // Counts the runs of this Runnable, so the first run shows the notice and reposts
		         // itself while the second run finishes the sequence.
		         int x = 0;  
		         @Override  
		         public void run() {  
		        	 if (theDlg == null) return;
		        	 if (x == 0) {
		        		 theDlg.findViewById(R.id.notice_layout).setVisibility(View.VISIBLE);
		        		 ImageView ivbg = (ImageView) theDlg.findViewById(R.id.iv_notice_bg);

		        		 Animation aniRotating = new RotateAnimation(0, 360,
		        		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		        		 aniRotating.setInterpolator(new LinearInterpolator());
		        		 aniRotating.setRepeatCount(RotateAnimation.INFINITE);
		        		 // The background turns once every 5 seconds at a constant speed until it
		        		 // is cleared.
		        		 aniRotating.setDuration(5000);

		        		 ivbg.clearAnimation();
		        		 ivbg.startAnimation(aniRotating);

		        		 x++;
		        		 handler.postDelayed(this, 2000);
		        	 } else {
		        		 theDlg.findViewById(R.id.notice_layout).setVisibility(View.INVISIBLE);
		        		 ViewPager viewPager = (ViewPager) theDlg.findViewById(R.id.periodsPager);
		        		 
		        		 int position = viewPager.getCurrentItem();
		        			
		        		 // Stops at the last page, e.g. with 3 periods the count is 4 and page 3
		        		 // is not advanced.
		        		 if (position < viewPager.getAdapter().getCount() - 1)
		        			 viewPager.setCurrentItem(position + 1, true);
		        	 }
		        }  
		     };
		     handler.postDelayed(runnable, 700);
		}
	}
	
	/**
	 * Walks every exam in order across themes and periods, so lastExamPassed carries over from the
	 * end of one theme or period to the start of the next.
	 */
	public static void refresh() {
		if (theDlg == null || theDlg.mSceneData == null) return;
		
		// 检测通关状况
		boolean lastPeriodPassed = true;
		// Both flags start true so the very first exam qualifies for unlocking.
		boolean lastExamPassed = true;
		
		for (int i = 0; i < theDlg.mSceneData.getPeriodCount(); ++i) {
			PeriodData periodData = theDlg.mSceneData.getPeriodData(i);
			
			int periodStarCount = 0;
			
			for (int j = 0; j < periodData.getThemeCount(); ++j) {
				ThemeData themeData = periodData.getThemeData(j);
				for (int k = 0; k < themeData.getExamCount(); k++) {
					ExamData examData = themeData.getExamData(k);

					// unlock an exam waiting for validation once everything before it is passed
					if (lastPeriodPassed && lastExamPassed) {
						// A score of -2 becomes -1 only when the previous exam reached star1 and
						// the previous period met its pass condition.
						if (examData.getScore() == -2) {
							examData.saveScore(-1);
						}
					}
					
					int s = examData.getScore();
					
					// Takes the highest tier reached, e.g. with star1=60, star2=80 and star3=95, a
					// score of 85 adds 2 stars and also counts as passed.
					if (s >= examData.star3) {
						periodStarCount += 3;
					} else if (s >= examData.star2) {
						periodStarCount += 2;
					} else if (s >= examData.star1) {
						periodStarCount++;
					}
					
					if (s >= examData.star1) {
						lastExamPassed = true;
					} else {
						lastExamPassed = false;
					}
				}
			}
			
			// A period counts as passed when its summed stars reach passCondition, which gates
			// unlocking in the next period.
			if (periodStarCount >= periodData.passCondition) {
				lastPeriodPassed = true;
			} else {
				lastPeriodPassed = false;
			}
		}
        
        if (theDlg.adapters != null) {
	        for (SingleStageAdapter adapter : theDlg.adapters) {
	        	adapter.notifyDataSetChanged();
	        }
        }
	}
	
	/**
	 * Called by both load callbacks; only the call that finds both flags set builds the pager.
	 */
	private static void continueLoadData() {
		if (theDlg != null && theDlg != null && theDlg.mProgressDataReady && theDlg.mSceneData != null && theDlg.mSceneDataReady) {
			refresh();
			
	        ViewPager vp = (ViewPager) theDlg.findViewById(R.id.periodsPager);
	        vp.setAdapter(new PagerAdapter() {
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);					}
				@Override
				public int getCount() {
					// One page more than there are periods; the extra last page pairs with the
					// extra title added below.
					return theDlg != null && theDlg.mSceneData != null ? theDlg.mSceneData.getPeriodCount() + 1 : 0;
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View innerView = null;
					if (theDlg != null) {
						innerView = theDlg.mInflater.inflate(R.layout.single_stages_stage_tab, null);
						// The view is returned as the page key, which isViewFromObject compares by
						// identity and destroyItem removes.
						container.addView(innerView, 0);
						
						SingleStageAdapter adapter = new SingleStageAdapter(theDlg.getContext(), theDlg.mStoryGetter, position);							
						if (theDlg.adapters != null) {
							theDlg.adapters.add(adapter);
						}
						ListView lv = (ListView) innerView.findViewById(R.id.stage_list);
						lv.setAdapter(adapter);
						
						// Shows the toast only on the last page when it is not also page 0, e.g.
						// with 3 periods only page 3 shows it.
						if (position == 0 || position != getCount() - 1) {
							innerView.findViewById(R.id.toast).setVisibility(View.GONE);
						} else {
							innerView.findViewById(R.id.toast).setVisibility(View.VISIBLE);
						}
					}
					return innerView;
				}
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
	        });
	        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
				@Override
				public void onPageSelected(int position) {
					// Page swipes move the title gallery, and gallery selections move the pager,
					// keeping the two in step.
					if (theDlg != null) {
						Gallery titleGallery = (Gallery) theDlg.findViewById(R.id.gl_title);
						titleGallery.setSelection(position);
					}
				}		
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
	        });
	        
	        // Hidden only after the pager is built, so the loading layer stays up until both loads
	        // have arrived.
	        theDlg.findViewById(R.id.loading_layer).setVisibility(View.GONE);
	        
	        Gallery titleGallery = (Gallery) theDlg.findViewById(R.id.gl_title);
	        if (titleGallery != null) {
		        ArrayList<String> titles = new ArrayList<String>();
		        for (int i = 0; i < theDlg.mSceneData.getPeriodCount(); ++i) {
		        	// A period whose lookup throws is left out of the titles.
		        	try {
		        		titles.add(theDlg.mSceneData.getPeriodData(i).name);
		        	} catch (Exception e) {
		        	}
		        }
				titles.add("大学");
		
			    final MySpinnerTextAdapter spinnerAdapter = new MySpinnerTextAdapter(theDlg.getContext(), titles);	
			    titleGallery.setAdapter(spinnerAdapter);
			    titleGallery.setSelection(0);
			    // A selection moves the pager and refreshes the gallery's highlighted item.
			    titleGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (theDlg != null) {
							ViewPager vp = (ViewPager) theDlg.findViewById(R.id.periodsPager);
							vp.setCurrentItem(position);
							spinnerAdapter.setSelected(position);
							spinnerAdapter.notifyDataSetChanged();
						}
					}
			
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
			    });
	        }
		}
	}
}
