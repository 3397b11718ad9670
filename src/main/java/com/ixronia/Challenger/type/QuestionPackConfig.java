/*
 * Wraps a list of question packs, allocated at construction so clear() can empty it in place.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class QuestionPackConfig {
    public void clear() {
        packList.clear();
    }

    public ArrayList<QuestionPack> packList;

    public QuestionPackConfig() {
        packList = new ArrayList<QuestionPack>();
    }
}
