/*
 * Two int fields, amount and QPoint, both starting at zero.
 */
package com.ixronia.Challenger.type;

public class QPointPay {
	public int amount;
	public int QPoint;
	
	public QPointPay(){
		amount = 0;
		QPoint = 0;
	}
}
