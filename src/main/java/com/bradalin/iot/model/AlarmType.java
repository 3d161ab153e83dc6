/*
 * Serializable value for one alarm type: a string type, an int answer and a selected flag, each
 * with a plain getter and setter and no checks on the values.
 */
package com.bradalin.iot.model;

import java.io.Serializable;

public class AlarmType implements Serializable {

    private boolean isSelect;
    private String mType;
    private int answer;

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
