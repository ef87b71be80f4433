/*
 * Holds one clip's raw resource, its list id, its display name and a MediaPlayer that the fragment
 * releases when its view is destroyed.
 */
package com.selmedex.hahabutton.fragment;

import android.media.MediaPlayer;

public class sound {

    /**
     * Key into the fragment's sample map, 0 to 4 for the five clips.
     */
    private int id;
    private int sound;
    private String name;
    private MediaPlayer mediaPlayer;
    public sound(int sound, int id, String name, MediaPlayer mediaPlayer) {
        this.sound = sound;
        this.id = id;
        this.name = name;
        this.mediaPlayer = mediaPlayer;
    }

    public int getId() {
        return id;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getName() {
        return name;
    }

    public int getSound() {
        return sound;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }



}
