/*
 * Single completion callback delivering a SceneData.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.data.SceneData;

public interface IGetGameConfigListener {
	public void doComplete(SceneData data);
}
