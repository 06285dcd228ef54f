/*
 * A serializable bean for a sticker's resource name and thumbnail name. Both are null after the
 * no-argument constructor until they are set.
 */
package com.belvotia.typoplus.Model;

import java.io.Serializable;

public class Sticker implements Serializable {

    private String resName;
    private String thumbName;

    public String getThumbName() {
        return thumbName;
    }

    public Sticker() {

    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
