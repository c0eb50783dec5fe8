/*
 * Gson binding target for the remote ad config; Delay holds the four delay values FakerActivity
 * reads.
 */
package com.telsara.boot;

import java.util.List;

public class HttpData {

    private List<Integer> Delay;


    public void setDelay(List<Integer> Delay){
        this.Delay = Delay;
    }
    public List<Integer> getDelay(){
        return this.Delay;
    }
}
