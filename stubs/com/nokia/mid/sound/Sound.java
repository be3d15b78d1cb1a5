/*
 * Stand-in for the phone's sound device, which no registry serves: its state reads 1 once it is
 * initialised, and play returns at once, as there is no sound device here.
 */
package com.nokia.mid.sound;

public class Sound {

    private int state = 0;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
    }
}
