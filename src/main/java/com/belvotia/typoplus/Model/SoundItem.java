/*
 * Holds one raw resource name, fixed at construction; it stores nothing else.
 */
package com.belvotia.typoplus.Model;

/**
 * One sound of a sound pack, named by its raw resource.
 */
public class SoundItem {

    private String resName;

    public SoundItem(String resName) {
        this.resName = resName;
    }
}
