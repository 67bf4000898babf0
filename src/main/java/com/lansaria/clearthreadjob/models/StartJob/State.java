/*
 * Wraps one piece of state text, readable and replaceable through accessors or directly as a
 * public field.
 */
package com.lansaria.clearthreadjob.models.StartJob;

public class State {
    public String stateText;

    public State(){}

    public State(String _stateText){
        stateText = _stateText;
    }

    public String getStateText(){
        return stateText;
    }

    public void setStateText(String text){
        this.stateText = text;
    }
}
