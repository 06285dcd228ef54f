/*
 * A named group of SoundItem entries. The name and the list reference are kept exactly as passed
 * to the constructor or setters, with no copying and no null checks.
 */
package com.belvotia.typoplus.Model;

import java.util.List;

public class SoundPack {

    private String name;
    private List<SoundItem> soundItems;

    public SoundPack(String name, List<SoundItem> soundItems) {
        this.name = name;
        this.soundItems = soundItems;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SoundItem> getSoundItems() {
        return soundItems;
    }

    public void setSoundItems(List<SoundItem> soundItems) {
        this.soundItems = soundItems;
    }
}
