/*
 * Serializable pair of a pack name and its stickers, set only by the constructor; the getter hands
 * out that same list object, so changes made through it show in the pack.
 */
package com.belvotia.typoplus.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Named group of stickers, shown as one page of the sticker pager. The list is stored as passed.
 */
public class StickerPack implements Serializable {

    private String name;
    private List<Sticker> stickers;

    public StickerPack(String name, List<Sticker> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
