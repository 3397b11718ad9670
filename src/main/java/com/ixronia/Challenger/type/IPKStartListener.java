/*
 * The success callback delivers PKData; three other methods signal separate error cases.
 */
package com.ixronia.Challenger.type;

public interface IPKStartListener {
	public void Docomplete(PKData data);
	public void OnBudError();
	public void OnHPError();
	public void OnPKStateError();
};
