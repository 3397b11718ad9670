/*
 * Carries one exam result for syncing: an id, a score and a gifted value, plus coin and the four
 * counts s1 to s4.
 */
package com.ixronia.Challenger.type;

public class SyncExamInfo {
    public String cid;
    public int score;
    public int gifted;
    public int coin;
    public int s1;
    public int s2;
    public int s3;
    public int s4;

    /**
     * Short form for results with no extra rewards: coin and s1 to s4 are set to zero.
     */
    public SyncExamInfo(String cid, int score, int gifted)
    {
        this.cid = cid;
        this.score = score;
        this.gifted = gifted;
        this.coin = 0;
        this.s1 = 0;
        this.s2 = 0;
        this.s3 = 0;
        this.s4 = 0;
    }

    public SyncExamInfo(String cid, int score, int gifted, int coin, int s1, int s2, int s3, int s4)
    {
        this.cid = cid;
        this.score = score;
        this.gifted = gifted;
        this.coin = coin;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }
}
