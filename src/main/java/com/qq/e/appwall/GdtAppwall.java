/*
 * Static entry point for the app wall: init builds the wall object and sets up the ad manager,
 * showAppwall shows the wall, and the four status methods push script calls into the wall's page.
 * init must run first; until then showAppwall and sendToWall do nothing.
 */
package com.qq.e.appwall;

import android.content.Context;

import com.qq.e.a.a;
import com.qq.e.appwall.a.b;

public class GdtAppwall{

	private static h appwall;
	private static Context appContext;

	// Each of a/b/c/d pushes an app status code (1/3/4/5) to the wall page.
	protected static void a(String url){
		b.a("downloadFail:", "GAppWall.appStatusNotify({'"+url+"':1});");
		sendToWall("GAppWall.appStatusNotify({'"+url+"':1});");
	}

	protected static void b(String url) {
		b.a("downloadFail:", "GAppWall.appStatusNotify({'"+url+"':3});");
		sendToWall("GAppWall.appStatusNotify({'"+url+"':3});");
	}

	protected static void c(String url) {
		b.a("downloadFail:", "GAppWall.appStatusNotify({'"+url+"':4});");
		sendToWall("GAppWall.appStatusNotify({'"+url+"':4});");
	}

	protected static void d(String url) {
		b.a("downloadFail:", "GAppWall.appStatusNotify({'"+url+"':5});");
		sendToWall("GAppWall.appStatusNotify({'"+url+"':5});");
	}

	/**
	 * Sends only after init and only when h.d() returns a view; the "javascript:" prefix makes
	 * loadUrl run the text as script.
	 */
	private static void sendToWall(String data){
		if(appwall!=null){
			i appwallView=h.d();
			if(appwallView!=null)
				appwallView.loadUrl("javascript:"+data);
		}
	}

	public static void init(Context context, String pubilsherId, String wallId){
		init(context, pubilsherId, wallId, false);
	}

	/**
	 * The wall object is assigned before the try, so it exists even when the ad-manager setup
	 * throws and the exception is ignored.
	 */
	public static void init(Context context, String pubilsherId, String wallId, boolean testModel) { 
		appwall=new h(context, wallId);
		appContext = context;
		
		try{
			a adManager=a.a();
			adManager.a(context, pubilsherId);
			a.a().a("adinit", "appwall");
		}catch(Exception e){

		}
	}


	public static void showAppwall(){
		if(appwall!=null){
			appwall.c();
		}
	}
}
