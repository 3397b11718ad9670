/*
 * Wraps a question pack list, allocated at construction so clear() can empty it in place.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class ReviewPackConfig {
    public ArrayList<QuestionPack> packList;

    public ReviewPackConfig() {
        packList = new ArrayList<QuestionPack>();
    }

    public void clear() {
        packList.clear();
    }
}
