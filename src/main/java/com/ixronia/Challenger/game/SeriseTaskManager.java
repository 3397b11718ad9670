/*
 * Records completion of seven one-off series tasks in the store AppUtils reads under the name
 * SERIES_TASK, keyed by the current openid plus a task number from 1 to 7. Each action method
 * writes "1/1" for its key, but only if a value already exists there. It then clears its slot in
 * the static enable array so later calls skip storage. haveReward reports whether any of the seven
 * keys currently holds "1/1".
 */
package com.ixronia.Challenger.game;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;

public class SeriseTaskManager {
	
	private static SeriseTaskManager mSeriseTaskManager;
	public static SeriseTaskManager instance(){
		// Created on the first call and reused afterwards.
		mSeriseTaskManager = mSeriseTaskManager == null ? new SeriseTaskManager() : mSeriseTaskManager;
		return mSeriseTaskManager;
	}
	/**
	 * Slot i belongs to key suffix i+1. The array is static, so a cleared slot stays cleared for
	 * the rest of the process, even if GetOpenid later returns a different id.
	 */
	private static boolean enable[] = {true, true, true, true, true, true, true};
	
	SeriseTaskManager(){
	}
	/**
	 * Missing keys load as "no" and count as unrewarded. The checks run from key 1 to key 7 and
	 * stop at the first "1/1".
	 */
	public boolean haveReward(){
		return AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "1", "no").equals("1/1") ||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "2", "no").equals("1/1")||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "3", "no").equals("1/1")||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "4", "no").equals("1/1")||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "5", "no").equals("1/1")||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "6", "no").equals("1/1")||
		AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "7", "no").equals("1/1");
	}
	
	/**
	 * Task 1: the eraser action, with enable[0] and key suffix "1".
	 */
	public void useEraser(){
		if(enable[0]){
			// The "noexist" default tells a missing key apart from a stored one. For a missing key
			// nothing is written and the flag stays true, so a later call tries again.
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "1", "noexist").equals("noexist")){
				// The flag is cleared only when the save reports success, so a failed save is
				// retried on the next call.
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "1", "1/1")){
					enable[0] = false;
				}
			}
		}
	}
	
	/**
	 * Task 2: the same steps as useEraser, with enable[1] and suffix "2".
	 */
	public void giveThumb(){
		if(enable[1]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "2", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "2", "1/1")){
					enable[1] = false;
				}
			}
		}
	}
	
	/**
	 * Task 3: enable[2] and suffix "3".
	 */
	public void changeSign(){
		if(enable[2]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "3", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "3", "1/1")){
					enable[2] = false;
				}
			}
		}
	}
	
	/**
	 * Task 4: enable[3] and suffix "4".
	 */
	public void buyHp(){
		if(enable[3]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "4", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "4", "1/1")){
					enable[3] = false;
				}
			}
		}
	}
	
	/**
	 * Task 5: enable[4] and suffix "5".
	 */
	public void pkleaderboardSendwine(){
		if(enable[4]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "5", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "5", "1/1")){
					enable[4] = false;
				}
			}
		}
	}
	
	/**
	 * Task 6: enable[5] and suffix "6".
	 */
	public void pkWithProfession(){
		if(enable[5]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "6", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "6", "1/1")){
					enable[5] = false;
				}
			}
		}
	}
	
	/**
	 * Task 7: enable[6] and suffix "7", the last slot of the array.
	 */
	public void inviteQQFriend(){
		if(enable[6]){
			if(!AppUtils.instance().loadSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "7", "noexist").equals("noexist")){
				if(AppUtils.instance().saveSharedString("SERIES_TASK", AuthManager.instance().GetOpenid() + "7", "1/1")){
					enable[6] = false;
				}
			}
		}
	}
	
	
}
