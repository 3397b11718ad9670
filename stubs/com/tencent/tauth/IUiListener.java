// Stand-in for the QQ open SDK's IUiListener: the callback for sign-in and the QQ social screens.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
