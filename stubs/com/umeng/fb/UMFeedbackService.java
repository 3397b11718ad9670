// Stand-in for Umeng feedback's UMFeedbackService: a plain feedback dialog built in code (a text box, a send
// button and, once asked for, a go-back button). A sent text is kept here with the remark map that the
// listener's onSubmitFB set, where a caller can read it back, as the feedback service's server would keep it.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {
	/** The feedback sent so far, oldest first: its text and its remark map. */
	public static final List<Map.Entry<String, Map<String, String>>> sent = new ArrayList<Map.Entry<String, Map<String, String>>>();

	private static Map<String, String> sRemarks = new HashMap<String, String>();
	private static FeedBackListener sListener;
	private static boolean sGoBack;

	private UMFeedbackService() {
	}

	public static void setRemarkMap(Map<String, String> remarks) {
		sRemarks = remarks;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		sListener = listener;
	}

	public static void setGoBackButtonVisible() {
		sGoBack = true;
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setId(android.R.id.input);
		text.setHint("请写下您的意见和建议");
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", null);
		if (sGoBack)
			builder.setNegativeButton("返回", null);
		final AlertDialog dialog = builder.show();
		// replaces the button's own handler, which would close the dialog on an empty text too
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = text.getText().toString().trim();
				if (content.length() == 0)
					return;
				if (sListener != null && context instanceof Activity)
					sListener.onSubmitFB((Activity) context);
				sent.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(content, new HashMap<String, String>(sRemarks)));
				dialog.dismiss();
			}
		});
	}
}
