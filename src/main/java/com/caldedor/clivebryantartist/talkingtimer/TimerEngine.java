package com.caldedor.clivebryantartist.talkingtimer;

/*
The timer's one shared engine, created on first use
*/
public class TimerEngine {
    static private TimerEngine instance;

    static public TimerEngine getInstance() {
        if (instance == null) {
            instance = new TimerEngine();
        }
        return instance;
    }
}
