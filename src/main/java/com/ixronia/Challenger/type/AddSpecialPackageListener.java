/*
 * Callback that receives a QuestionPack plus the bClearOld flag.
 */
package com.ixronia.Challenger.type;

public interface AddSpecialPackageListener {
		public void addPkgOk(QuestionPack pkg, boolean bClearOld);
	}
